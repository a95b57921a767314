// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.os.win.platformsdk.windef.WindowHandle;

import java.awt.Rectangle;

/**
 * Window functions (GetWindowRect).
 */
public class Window {

	/**
	 * The screen rectangle of a window; fails here with ERROR_CALL_NOT_IMPLEMENTED.
	 */
	public static Rectangle getWindowRect(WindowHandle window) throws WinerrorException {
		throw new WinerrorException(120);
	}

	private Window() {
		super();
	}
}
