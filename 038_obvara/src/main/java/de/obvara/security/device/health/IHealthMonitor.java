package de.obvara.security.device.health;

public interface IHealthMonitor<T extends IHealthMonitorTarget> {
	/**
	 * The target we are attached to
	 * 
	 * @return The attached target instance
	 */
	T getTarget();

	/**
	 * Binds the monitor to target and begins checking.
	 */
	void start(T target);

	void stop();

}
