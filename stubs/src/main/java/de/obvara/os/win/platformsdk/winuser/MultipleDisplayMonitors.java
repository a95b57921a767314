// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.os.win.platformsdk.windef.WindowHandle;

/**
 * Multiple display monitor functions (MonitorFromWindow, MonitorFromPoint, EnumDisplayMonitors).
 */
public class MultipleDisplayMonitors {

	/**
	 * Callback of {@link MultipleDisplayMonitors#enumDisplayMonitors}; returning false stops the
	 * enumeration.
	 */
	public abstract static class MonitorenumprocAdapter {

		public abstract boolean invoke(Monitor monitor);
	}

	/**
	 * Calls <code>proc</code> for each monitor; there are none here.
	 */
	public static void enumDisplayMonitors(MonitorenumprocAdapter proc) throws WinerrorException {
		// no monitors known to a Windows API here
	}

	/**
	 * The monitor containing the point, or by <code>flags</code> (MONITOR_DEFAULTTONULL = 0) null;
	 * no monitor is known here.
	 */
	public static Monitor monitorFromPoint(int x, int y, int flags) throws WinerrorException {
		if (flags == 0) {
			return null;
		}
		// Other flags throw here, whereas Windows then returns the primary or the nearest monitor.
		throw new WinerrorException(120);
	}

	/**
	 * The monitor of a window; fails here with ERROR_CALL_NOT_IMPLEMENTED.
	 */
	public static Monitor monitorFromWindow(WindowHandle window, int flags) throws WinerrorException {
		throw new WinerrorException(120);
	}

	private MultipleDisplayMonitors() {
		super();
	}
}
