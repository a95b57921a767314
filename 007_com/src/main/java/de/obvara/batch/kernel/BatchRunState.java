package de.obvara.batch.kernel;

/**
 * The life cycle state of a {@link BatchRun}: new, initialized (targets collected), running,
 * suspended, finished or aborted.
 */
public final class BatchRunState {

	/**
	 * The constructor is private, so these six constants are the only instances, and they are
	 * compared with ==. stop() leaves ABORTED and FINISHED unchanged, so they are final states.
	 */
	public static final BatchRunState ABORTED = new BatchRunState("aborted"); //$NON-NLS-1$

	public static final BatchRunState FINISHED = new BatchRunState("finished"); //$NON-NLS-1$

	public static final BatchRunState INITIALIZED = new BatchRunState("initialized"); //$NON-NLS-1$

	public static final BatchRunState NEW = new BatchRunState("new"); //$NON-NLS-1$

	public static final BatchRunState RUNNING = new BatchRunState("running"); //$NON-NLS-1$

	public static final BatchRunState SUSPENDED = new BatchRunState("suspended"); //$NON-NLS-1$

	private final String name;

	private BatchRunState(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAborted() {
		return this == ABORTED;
	}

	public boolean isFinished() {
		return this == FINISHED;
	}

	public boolean isInitialized() {
		return this == INITIALIZED;
	}

	public boolean isNew() {
		return this == NEW;
	}

	public boolean isRunning() {
		return this == RUNNING;
	}

	public boolean isSuspended() {
		return this == SUSPENDED;
	}

	@Override
	public String toString() {
		return name;
	}
}
