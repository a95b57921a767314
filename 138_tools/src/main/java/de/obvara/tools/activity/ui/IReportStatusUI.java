package de.obvara.tools.activity.ui;

/**
 * A user interface showing the state of a
 * {@link de.obvara.tools.activity.ReportStatus}, driven by a
 * {@link ReportStatusUpdater}.
 */
public interface IReportStatusUI {

	/**
	 * The status is done; remove it from the display.
	 */
	public void clearStatus(ReportStatusUpdater source);

	/**
	 * Show <code>text</code> (the status has no known amount of work).
	 */
	public void updateStatus(ReportStatusUpdater source, String text);

	/**
	 * Show the progress of the status.
	 * 
	 * @param taskName
	 *            the message of the status
	 * @param subTaskName
	 *            the current step or <code>null</code>
	 * @param progress
	 *            the part of the work done, between 0 and 1
	 */
	public void updateStatus(ReportStatusUpdater source, String taskName,
			String subTaskName, float progress);
}
