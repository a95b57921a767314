// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.api;

/**
 * The address of a native object and access to the memory behind it.
 */
public interface INativeHandle {

	/**
	 * The native address.
	 */
	public long getAddress();

	/**
	 * <code>length</code> bytes of the memory starting <code>offset</code> bytes after the address.
	 */
	public byte[] getByteArray(long offset, int length);
}
