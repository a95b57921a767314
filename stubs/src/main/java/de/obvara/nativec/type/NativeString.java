// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.type;

/**
 * A zero terminated native string (<code>const char*</code>).
 */
public class NativeString extends NativeVoid {

	private final String value;

	public NativeString(String value) {
		super();
		this.value = value;
	}

	/**
	 * The string as Java string; <code>null</code> for a null pointer.
	 */
	public String stringValue() {
		return value;
	}
}
