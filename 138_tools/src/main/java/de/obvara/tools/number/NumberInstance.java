package de.obvara.tools.number;

/**
 * A single number.
 */
public class NumberInstance extends NumberWrapper {

	private int value;

	public NumberInstance(final int value) {
		this.value = value;
	}

	@Override
	public Number get(final int index) {
		// Only index 0 exists.
		if (index != 0) {
			throw new IndexOutOfBoundsException("index " + index);
		}
		return Integer.valueOf(value);
	}

	public int getValue() {
		return value;
	}

	@Override
	public void increment(final int delta) {
		// int arithmetic wraps silently on overflow.
		value += delta;
	}

	public void setValue(final int value) {
		this.value = value;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
