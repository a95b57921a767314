// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

import de.obvara.os.win.platformsdk.windef.WindowHandle;

/**
 * Window procedure functions (CallWindowProc).
 */
public class WindowProcedure {

	/**
	 * Base for window procedures written in Java.
	 */
	public abstract static class WindowProcAdapter implements WindowProc {

		@Override
		public abstract long invoke(WindowHandle window, int message, long wParam, long lParam);
	}

	/**
	 * Passes a message to <code>proc</code>; without a procedure the message gives 0.
	 */
	public static long callWindowProc(WindowProc proc, WindowHandle window, int message, long wParam,
			long lParam) {
		if (proc == null) {
			return 0;
		}
		return proc.invoke(window, message, wParam, lParam);
	}

	private WindowProcedure() {
		super();
	}
}
