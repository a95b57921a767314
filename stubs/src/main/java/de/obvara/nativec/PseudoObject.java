// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec;

/**
 * A Java object that wraps a native structure and reads its values through it.
 *
 * @param <T>
 *            the type of the native structure
 */
public class PseudoObject<T> {

	private final T nativeObject;

	public PseudoObject(T nativeObject) {
		this.nativeObject = nativeObject;
	}

	/**
	 * The wrapped native structure.
	 */
	public T getNativeObject() {
		return nativeObject;
	}
}
