// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.api;

import java.util.function.Function;

/**
 * Describes a native type: how to make its Java object for a native handle.
 *
 * @param <T>
 *            the Java type
 */
public class NativeTypeMeta<T> {

	private final Function<INativeHandle, T> factory;

	public NativeTypeMeta(Function<INativeHandle, T> factory) {
		this.factory = factory;
	}

	/**
	 * The Java object for the native object at <code>handle</code>.
	 */
	public T createNative(INativeHandle handle) {
		return factory.apply(handle);
	}
}
