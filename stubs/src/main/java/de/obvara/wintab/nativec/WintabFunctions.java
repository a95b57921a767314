// Stand-in for the native Wintab binding (Windows tablet API, wintab32.dll); no tablet driver exists here, so every query fails as on a machine without tablets.
package de.obvara.wintab.nativec;

import de.obvara.nativec.type.NativeVoid;

/**
 * The functions of the Wintab library. Without a Wintab driver, WTInfo answers 0 (no data) and
 * WTOpen no context.
 */
public class WintabFunctions {

	/**
	 * The Wintab functions.
	 */
	public interface IWintab {

		/**
		 * WTClose: close a context.
		 */
		public boolean wtClose(HCTX hctx);

		/**
		 * WTInfo: fill <code>output</code> (null to query the size) with the item
		 * <code>index</code> of <code>category</code>; returns the size in bytes, 0 on failure.
		 */
		public int wtInfo(int category, int index, Object output);

		/**
		 * WTOpen: open a context for a window; null on failure.
		 */
		public HCTX wtOpen(NativeVoid hwnd, _LOGCONTEXT logContext, boolean enable);

		/**
		 * WTPacket: fetch the packet with <code>serial</code>; false if there is none.
		 */
		public boolean wtPacket(HCTX hctx, int serial, _PACKET packet);
	}

	/**
	 * The library as seen here: no tablet driver is installed.
	 */
	public static final IWintab WtNI = new IWintab() {

		@Override
		public boolean wtClose(HCTX hctx) {
			return false;
		}

		@Override
		public int wtInfo(int category, int index, Object output) {
			return 0;
		}

		@Override
		public HCTX wtOpen(NativeVoid hwnd, _LOGCONTEXT logContext, boolean enable) {
			return null;
		}

		@Override
		public boolean wtPacket(HCTX hctx, int serial, _PACKET packet) {
			return false;
		}
	};

	private WintabFunctions() {
		super();
	}
}
