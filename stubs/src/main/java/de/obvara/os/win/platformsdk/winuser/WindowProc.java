// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

import de.obvara.os.win.platformsdk.windef.WindowHandle;

/**
 * A window procedure (WNDPROC).
 */
public interface WindowProc {

	public long invoke(WindowHandle window, int message, long wParam, long lParam);
}
