package de.obvara.batch.kernel;

/**
 * Base of {@link IBatchTarget}s: state, reason, checked flag and attached children.
 */
public abstract class BatchTarget extends BatchNode implements IBatchTarget {

	private boolean checked;

	private String reason;

	/**
	 * Null until an action or an error sets it; BatchRun routes no target whose state is null.
	 */
	private BatchTargetState state;

	protected BatchTarget(BatchRun run, IBatchNode companionSource) {
		super(run, companionSource);
	}

	@Override
	public void attach(IBatchTarget target) {
		addChild(target);
	}

	@Override
	public String getDescription() {
		return getReason();
	}

	@Override
	public String getReason() {
		return reason;
	}

	@Override
	public BatchTargetState getState() {
		return state;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void refresh() {
		// The children are dropped and collected again on the next getChildren.
		resetChildren();
	}

	@Override
	public void setChecked(boolean checked) {
		boolean old = this.checked;
		this.checked = checked;
		triggerChanged("checked", old, checked); //$NON-NLS-1$
	}

	@Override
	public void setReason(String reason) {
		// Fires no event, unlike setState. BatchRun.visit sets the state before the reason, so a
		// state listener sees the old reason.
		this.reason = reason;
	}

	@Override
	public void setState(BatchTargetState state) {
		BatchTargetState old = this.state;
		this.state = state;
		triggerChanged("state", old, state); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
