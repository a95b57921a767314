package de.obvara.security.device.health;

/**
 * Data class for health monitor state
 * 
 */
public interface IHealthMonitorState {

	/**
	 * The cause of the last failure, or null when the check succeeded.
	 */
	Exception getException();

	/**
	 * The target we are attached to
	 * 
	 * @return The attached target instance
	 */
	IHealthMonitorTarget getTarget();

	/**
	 * True exactly when an exception is held.
	 */
	boolean isFailed();
}
