// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.type;

/**
 * A native 32 bit integer that a native call fills in.
 */
public class NativeInt {

	private int value;

	public NativeInt() {
		super();
	}

	public int intValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
