package de.obvara.tools.progress;

/**
 * An {@link IProgressMonitor} that ignores all reports and is never
 * cancelled.
 */
public class NullProgressMonitor implements IProgressMonitor {

	/**
	 * One shared instance; it holds no state, so all callers can use it.
	 */
	private static final NullProgressMonitor ACTIVE = new NullProgressMonitor();

	public static IProgressMonitor get() {
		return ACTIVE;
	}

	/**
	 * Protected so subclasses can override single reports.
	 */
	protected NullProgressMonitor() {
		super();
	}

	@Override
	public void begin(String name, float totalWork) {
	}

	@Override
	public void end() {
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void subTask(String name) {
	}

	@Override
	public void worked(float work) {
	}
}
