package de.obvara.tools.activity.ui;

import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessage;

/**
 * Keeps an {@link IReportStatusUI} up to date with a {@link ReportStatus}:
 * every change of the status updates the user interface, and the end of the
 * status clears it.
 */
public class ReportStatusUpdater {

	/**
	 * Kept in a field so that the same instance can be removed at the end.
	 */
	private final INotificationListener<AttributeChangedEvent<?, ?>> listener = event -> updateReportStatus();

	private final ReportStatus<?> reportStatus;

	private final IReportStatusUI ui;

	public ReportStatusUpdater(ReportStatus<?> reportStatus, IReportStatusUI ui) {
		super();
		this.reportStatus = reportStatus;
		this.ui = ui;
		reportStatus.addNotificationListener(AttributeChangedEvent.ID, listener);
		// At the end of the status, in whatever thread ends it, the listener is removed and the
		// display cleared.
		reportStatus.addTaskCallback(new TaskCallbackAdapter<Void>() {
			@Override
			protected void onFinally() {
				reportStatus.removeNotificationListener(AttributeChangedEvent.ID,
						listener);
				ReportStatusUpdater.this.ui.clearStatus(ReportStatusUpdater.this);
			}
		});
	}

	public ReportStatus<?> getReportStatus() {
		return reportStatus;
	}

	public IReportStatusUI getUI() {
		return ui;
	}

	/**
	 * Show the current state of the status (nothing if it is done).
	 */
	public void updateReportStatus() {
		// Once done, clearing is left to the end callback.
		if (reportStatus.isDone()) {
			return;
		}
		IMessage message = reportStatus.getMessage();
		// The message takes precedence over the task name.
		String text = message == null ? reportStatus.getTaskName() : message
				.getString();
		float work = reportStatus.getWork();
		// A work of zero or less means the amount is unknown.
		if (work > 0) {
			// Clamped to 0..1: 30 of 120 gives 0.25, and 150 of 100 gives 1.
			float progress = Math.min(1f, Math.max(0f, reportStatus.getWorked()
					/ work));
			ui.updateStatus(this, text, reportStatus.getSubTaskName(), progress);
		} else {
			String subTaskName = reportStatus.getSubTaskName();
			// Without known work, the current step is shown in place of the message when there is
			// one.
			ui.updateStatus(this, subTaskName == null ? text : subTaskName);
		}
	}
}
