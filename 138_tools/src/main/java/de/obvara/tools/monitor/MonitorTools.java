package de.obvara.tools.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the shared monitors, one per id.
 */
public class MonitorTools {

	private static final Map<String, IMonitor> MONITORS = new HashMap<>();

	/**
	 * The monitor with <code>id</code>, created on first use.
	 * 
	 * @param id
	 *            the monitor id
	 * @return the monitor
	 */
	public static IMonitor getMonitor(String id) {
		synchronized (MONITORS) {
			// The lock makes each id get one monitor; the id becomes the monitor name and logger
			// suffix.
			return MONITORS.computeIfAbsent(id, TimeMonitor::new);
		}
	}

	private MonitorTools() {
		super();
	}
}
