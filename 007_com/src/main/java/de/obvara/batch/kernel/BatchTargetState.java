package de.obvara.batch.kernel;

/**
 * The outcome of processing a {@link IBatchTarget}; a target is routed to the destination of the
 * same name (see {@link BatchRun}).
 */
public final class BatchTargetState {

	public static final BatchTargetState ERROR = new BatchTargetState("error"); //$NON-NLS-1$

	public static final BatchTargetState OK = new BatchTargetState("ok"); //$NON-NLS-1$

	/**
	 * Its name is "warning", so such a target goes to a destination named "warning" and uses the
	 * icon "icons/batchtarget_warning".
	 */
	public static final BatchTargetState OK_WARNING = new BatchTargetState("warning"); //$NON-NLS-1$

	public static final BatchTargetState UNKNOWN = new BatchTargetState("unknown"); //$NON-NLS-1$

	private final String name;

	/**
	 * Private, so these four constants are the only states.
	 */
	private BatchTargetState(String name) {
		this.name = name;
	}

	/**
	 * The icon showing the state, e.g. "icons/batchtarget_ok".
	 */
	public String getIconName() {
		return "icons/batchtarget_" + name; //$NON-NLS-1$
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
