// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.api;

/**
 * A value of the C type <code>long</code> (32 or 64 bit, by platform).
 */
public class CLong extends Number {

	private static final long serialVersionUID = 1L;

	private final long value;

	public CLong(long value) {
		this.value = value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
