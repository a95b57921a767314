// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.windef;

import de.obvara.nativec.Handle;
import de.obvara.nativec.type.NativeVoid;

/**
 * A window handle (HWND).
 */
public class WindowHandle extends Handle<NativeVoid> {

	public static WindowHandle createFromAddress(long address) {
		return new WindowHandle(new NativeVoid(address));
	}

	public WindowHandle(NativeVoid handle) {
		super(handle);
	}
}
