// Stand-in for the native Wintab binding (Windows tablet API, wintab32.dll); no tablet driver exists here, so every query fails as on a machine without tablets.
package de.obvara.wintab.nativec;

import de.obvara.nativec.type.NativeVoid;

/**
 * Handle of an open Wintab context.
 */
public class HCTX extends NativeVoid {

	public HCTX(long address) {
		super(address);
	}
}
