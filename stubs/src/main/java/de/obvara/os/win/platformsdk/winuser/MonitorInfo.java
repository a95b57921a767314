// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

import java.awt.Rectangle;

/**
 * The MONITORINFOEX structure: device name, monitor and work rectangle of a monitor.
 */
public class MonitorInfo {

	private final String device;

	private final Rectangle monitor;

	private final Rectangle work;

	public MonitorInfo(String device, Rectangle monitor, Rectangle work) {
		this.device = device;
		this.monitor = monitor;
		this.work = work;
	}

	public String getDevice() {
		return device;
	}

	public Rectangle getMonitor() {
		return monitor;
	}

	public Rectangle getWork() {
		return work;
	}
}
