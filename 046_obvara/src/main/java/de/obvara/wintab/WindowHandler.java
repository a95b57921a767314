/*
 * Routes Wintab packet messages from a window to the contexts opened on it. A static registry
 * keeps one handler per window. The first context added replaces the window procedure, and
 * removing the last context restores the previous procedure. Packet messages are matched to a
 * context by handle, and all other messages go on to the previous procedure.
 */
package de.obvara.wintab;

import de.obvara.os.win.platformsdk.windef.WindowHandle;
import de.obvara.os.win.platformsdk.winuser.WindowClass;
import de.obvara.os.win.platformsdk.winuser.WindowProc;
import de.obvara.os.win.platformsdk.winuser.WindowProcedure;
import de.obvara.tools.exception.ExceptionTools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class WindowHandler {

	private static Map<WindowHandle, WindowHandler> Registry = new HashMap<>();

	public static void handleOpenContext(WindowHandle windowHandle, Context context) {
		// Creates the handler on first use, and add then subclasses the window because its set is
		// still empty.
		Registry.computeIfAbsent(windowHandle, (w) -> new WindowHandler(windowHandle)).add(context);
	}

	public static void handleCloseContext(WindowHandle windowHandle, Context context) {
		WindowHandler windowHandler = Registry.get(context.getWindowHandle());
		if (windowHandler == null) {
			return;
		}
		windowHandler.remove(context);
		// Drops the registry entry once no context is left, so a later open creates a fresh
		// handler.
		if (windowHandler.isEmpty()) {
			Registry.remove(windowHandle);
		}
	}

	private WindowHandle windowHandle;

	private Set<Context> contexts = new HashSet<>();

	protected CompletableFuture<WindowProc> prevWndProc;

	private WindowHandler(WindowHandle windowHandle) {
		this.windowHandle = windowHandle;
	}

	protected void add(Context context) {
		if (contexts.isEmpty()) {
			subclass();
		}
		contexts.add(context);
	}

	protected boolean isEmpty() {
		return contexts.isEmpty();
	}

	protected void remove(Context context) {
		contexts.remove(context);
		if (contexts.isEmpty()) {
			unsubclass();
		}
	}

	protected void subclass() {
		WindowProcedure.WindowProcAdapter wndProc = new WindowProcedure.WindowProcAdapter() {
			@Override
			public long invoke(WindowHandle window, int message, long wParam, long lParam) {
				// WT_PACKET
				if (message == 32752) {
					int serial = (int) wParam;
					long hCtx = lParam;
					// A packet whose handle matches no context in this set is dropped and still
					// answered with 0.
					Optional<Context> findFirst = contexts.stream().filter(c -> c.isSameContext(hCtx)).findAny();
					if (findFirst.isPresent()) {
						Context context = findFirst.get();
						context.onPacket(serial);

					}
					return 0;
				} else {
					WindowProc actualPrevWndProc = ExceptionTools.futureSimpleGet(prevWndProc);
					return WindowProcedure.callWindowProc(actualPrevWndProc, window, message, wParam, lParam);
				}

			}
		};
		// A fresh future is set before installing, then completed with the procedure that
		// setWindowProc returns, which unsubclass later puts back.
		prevWndProc = new CompletableFuture<>();
		prevWndProc.complete(WindowClass.setWindowProc(windowHandle, wndProc));
	}


	protected void unsubclass() {
		WindowClass.setWindowProc(windowHandle, ExceptionTools.futureSimpleGet(prevWndProc));
	}

}
