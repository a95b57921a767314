// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.type;

/**
 * A native 16 bit integer that a native call fills in.
 */
public class NativeShort {

	private short value;

	public NativeShort() {
		super();
	}

	public void setValue(short value) {
		this.value = value;
	}

	public short shortValue() {
		return value;
	}
}
