// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

import de.obvara.os.win.platformsdk.windef.WindowHandle;

/**
 * Window class functions (SetWindowLongPtr with GWLP_WNDPROC).
 */
public class WindowClass {

	/**
	 * Sets the window procedure of a window and returns the previous one; there are no Windows
	 * windows here, so nothing is set and there is no previous procedure.
	 */
	public static WindowProc setWindowProc(WindowHandle window, WindowProc proc) {
		return null;
	}

	private WindowClass() {
		super();
	}
}
