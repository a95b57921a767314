package de.obvara.tools.progress;

/**
 * An object that reports its progress to an {@link IProgressMonitor}.
 */
public interface IProgressMonitorSupport {

	/**
	 * The monitor receives this object's later progress reports.
	 */
	public void setProgressMonitor(IProgressMonitor progressMonitor);
}
