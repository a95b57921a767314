// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeTypeMeta;

/**
 * A pointer to untyped native memory; here only its address value.
 */
public class NativeVoid {

	/**
	 * Makes the pointer to a native handle.
	 */
	public static final NativeTypeMeta<NativeVoid> META = new NativeTypeMeta<>(NativeVoid::new);

	private final long address;

	/**
	 * The memory behind the pointer, where the stand-in has one (see NativeInterface).
	 */
	private INativeHandle handle;

	public NativeVoid() {
		this(0);
	}

	public NativeVoid(long address) {
		this.address = address;
	}

	public NativeVoid(INativeHandle handle) {
		this(handle.getAddress());
		this.handle = handle;
	}

	public long getAddress() {
		return address;
	}

	/**
	 * The handle of the pointer; without memory of the stand-in behind it, reading fails with
	 * {@link UnsatisfiedLinkError}.
	 */
	public INativeHandle getNativeHandle() {
		if (handle != null) {
			return handle;
		}
		return new INativeHandle() {
			@Override
			public long getAddress() {
				return address;
			}

			@Override
			public byte[] getByteArray(long offset, int length) {
				throw new UnsatisfiedLinkError("no native memory at " + address + " (native library not available)"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
	}
}
