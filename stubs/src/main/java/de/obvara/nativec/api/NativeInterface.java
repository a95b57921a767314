// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.api;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Access to native memory. The stand-in allocates Java memory under addresses of its own: each
 * allocation gets a distinct, non zero address; no native library is loaded.
 */
public class NativeInterface {

	/**
	 * Memory allocated by {@link NativeInterface#allocate(int)}.
	 */
	private static class AllocatedHandle implements INativeHandle {

		private final long address;

		private final byte[] memory;

		AllocatedHandle(long address, int size) {
			this.address = address;
			this.memory = new byte[size];
		}

		@Override
		public long getAddress() {
			return address;
		}

		@Override
		public byte[] getByteArray(long offset, int length) {
			if (offset < 0 || length < 0 || offset + length > memory.length) {
				throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", size " + memory.length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			byte[] result = new byte[length];
			System.arraycopy(memory, (int) offset, result, 0, length);
			return result;
		}
	}

	private static final NativeInterface Active = new NativeInterface();

	public static NativeInterface get() {
		return Active;
	}

	/**
	 * Addresses handed out so far; steps are 16 byte aligned.
	 */
	private final AtomicLong nextAddress = new AtomicLong(0x10000);

	protected NativeInterface() {
		super();
	}

	/**
	 * Allocate <code>size</code> bytes of zeroed memory.
	 */
	public INativeHandle allocate(int size) {
		long step = Math.max(16, (size + 15L) & ~15L);
		return new AllocatedHandle(nextAddress.getAndAdd(step), size);
	}
}
