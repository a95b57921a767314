package de.obvara.security.device.health;

/**
 * Immutable snapshot of a health check: a null exception means success, and any exception means
 * failure.
 */
public class StandardHealthMonitorState implements IHealthMonitorState {

	private final IHealthMonitorTarget target;

	private final Exception exception;

	/**
	 * Builds a success state, as NoopHealthMonitor does.
	 */
	public StandardHealthMonitorState(IHealthMonitorTarget target) {
		this.target = target;
		this.exception = null;
	}

	public StandardHealthMonitorState(IHealthMonitorTarget target, Exception exception) {
		this.target = target;
		this.exception = exception;
	}

	@Override
	public Exception getException() {
		return exception;
	}

	@Override
	public IHealthMonitorTarget getTarget() {
		return target;
	}

	@Override
	public boolean isFailed() {
		return exception != null;
	}

}
