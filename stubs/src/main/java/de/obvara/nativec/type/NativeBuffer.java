// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.type;

import java.nio.charset.StandardCharsets;

/**
 * A block of native memory of a fixed size.
 */
public class NativeBuffer extends NativeVoid {

	private final byte[] bytes;

	public NativeBuffer(int size) {
		super();
		this.bytes = new byte[size];
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int getSize() {
		return bytes.length;
	}

	/**
	 * The zero terminated (single byte) string starting at <code>offset</code>.
	 */
	public String getString(int offset) {
		int end = offset;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, offset, end - offset, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Copy <code>length</code> bytes of <code>source</code> from <code>sourceOffset</code> into
	 * this buffer at <code>offset</code>.
	 */
	public void setByteArray(int offset, byte[] source, int sourceOffset, int length) {
		System.arraycopy(source, sourceOffset, bytes, offset, length);
	}
}
