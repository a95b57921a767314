package de.obvara.security.device.health;

/**
 * A null object that always report a success health status.
 * 
 */
public class NoopHealthMonitor extends CommonHealthMonitor {
	@Override
	protected void basicStart() {
		// Reports success once at start; no further checks follow.
		getTarget().setHealthMonitorState(new StandardHealthMonitorState(getTarget()));
	}

	@Override
	protected void basicStop() {
		// do nothing
	}
}
