// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

import de.obvara.nativec.Handle;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.os.win.platformsdk.WinerrorException;

/**
 * A monitor handle (HMONITOR).
 */
public class Monitor extends Handle<NativeVoid> {

	public Monitor(NativeVoid handle) {
		super(handle);
	}

	/**
	 * GetMonitorInfo; fails here with ERROR_CALL_NOT_IMPLEMENTED.
	 */
	public MonitorInfo getInfo() throws WinerrorException {
		throw new WinerrorException(120);
	}
}
