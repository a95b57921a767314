// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec;

import java.util.function.Supplier;

/**
 * Describes a native structure type: its size in bytes and how to make a new instance.
 *
 * @param <T>
 *            the Java type of the structure
 */
public class NativeStructMeta<T> {

	private final int byteCount;

	private final Supplier<T> factory;

	public NativeStructMeta(int byteCount, Supplier<T> factory) {
		this.byteCount = byteCount;
		this.factory = factory;
	}

	/**
	 * The size of one structure in bytes.
	 */
	public int getByteCount() {
		return byteCount;
	}

	/**
	 * A new, zeroed structure.
	 */
	public T newInstance() {
		return factory.get();
	}
}
