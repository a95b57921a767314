package de.obvara.eclipse.progress;

import de.obvara.tools.progress.IProgressMonitor;

/**
 * Presents an Eclipse progress monitor (as JFace wizards and dialogs hand out) as a tools
 * {@link IProgressMonitor}. Fractional work is accumulated and passed on in whole units.
 */
public class ProgressMonitorAdapter implements IProgressMonitor {

	/**
	 * Units of the Eclipse monitor for one unit of work.
	 */
	private static final int SCALE = 1000;

	private final org.eclipse.core.runtime.IProgressMonitor monitor;

	/**
	 * Work reported but not yet passed on, in Eclipse units.
	 */
	private double pending;

	public ProgressMonitorAdapter(org.eclipse.core.runtime.IProgressMonitor monitor) {
		super();
		this.monitor = monitor;
	}

	@Override
	public void begin(String name, float totalWork) {
		// Leftover fractions from an earlier task must not carry into this one.
		pending = 0;
		// Zero or negative total work means unknown; otherwise it is scaled, e.g. 2.5 units become
		// 2500 Eclipse units.
		int total = totalWork <= 0 ? org.eclipse.core.runtime.IProgressMonitor.UNKNOWN
				: Math.round(totalWork * SCALE);
		monitor.beginTask(name == null ? "" : name, total);
	}

	@Override
	public void end() {
		monitor.done();
	}

	public org.eclipse.core.runtime.IProgressMonitor getMonitor() {
		return monitor;
	}

	@Override
	public boolean isCancelled() {
		return monitor.isCanceled();
	}

	@Override
	public void subTask(String name) {
		monitor.subTask(name == null ? "" : name);
	}

	@Override
	public void worked(float work) {
		pending += work * SCALE;
		// Truncation keeps the fraction pending. E.g. three calls of 0.0004 build up 1.2 units; 1
		// is passed on and 0.2 kept.
		int whole = (int) pending;
		if (whole > 0) {
			pending -= whole;
			monitor.worked(whole);
		}
	}

}
