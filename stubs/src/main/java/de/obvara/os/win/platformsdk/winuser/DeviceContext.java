// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

import de.obvara.os.win.platformsdk.WinerrorException;

/**
 * Device context functions (EnumDisplayDevices).
 */
public class DeviceContext {

	/**
	 * The display device number <code>devNum</code> of <code>device</code>. Fails here with
	 * ERROR_CALL_NOT_IMPLEMENTED, as there are no Windows display devices.
	 */
	public static DisplayDevice enumDisplayDevices(String device, int devNum) throws WinerrorException {
		throw new WinerrorException(120);
	}

	private DeviceContext() {
		super();
	}
}
