/*
 * Holds the latest health state written by an attached monitor.
 */
package de.obvara.security.device.health;

public interface IHealthMonitorTarget {

	IHealthMonitorState getHealthMonitorState();
	
	void setHealthMonitorState(IHealthMonitorState state);
}
