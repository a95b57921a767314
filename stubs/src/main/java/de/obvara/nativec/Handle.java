// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec;

import de.obvara.nativec.type.NativeVoid;

/**
 * A Java object for a native handle (an opaque pointer); two handles are equal when they hold the
 * same address.
 *
 * @param <T>
 *            the type of the native handle
 */
public class Handle<T extends NativeVoid> extends PseudoObject<T> {

	public Handle(T handle) {
		super(handle);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return getNativeAddress() == ((Handle<?>) obj).getNativeAddress();
	}

	/**
	 * The address of the handle, 0 for none.
	 */
	public long getNativeAddress() {
		return getNativeObject() == null ? 0 : getNativeObject().getAddress();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(getNativeAddress());
	}
}
