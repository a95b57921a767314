package de.obvara.cloudsuite.control.portal;

import de.obvara.cloudsuite.control.common.IDeviceControl;

/**
 * A control that reports whether objects are inside a detection range, by one of the state strings
 * below.
 */
public interface IMonitorControl<R> extends IDeviceControl<R> {

	/**
	 * monitor: no object in detection range.
	 */
	public static final String MONITOR_STATE_SEARCH = "search";

	/**
	 * monitor: no object in detection range, but one recently lost.
	 */
	public static final String MONITOR_STATE_LOST = "lost";

	/**
	 * monitor: at least one object in detection range, no new one found
	 * recently.
	 */
	public static final String MONITOR_STATE_FOUND = "found";

	/**
	 * Returns the current monitor state.
	 * 
	 * @return The current monitor state
	 */
	public String getMonitorState();

}
