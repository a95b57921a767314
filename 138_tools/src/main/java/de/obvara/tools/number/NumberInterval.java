package de.obvara.tools.number;

/**
 * The numbers from a first to a last number ("8-254"); empty if the last is before the first.
 */
public class NumberInterval extends NumberWrapper {

	private int from;

	private int to;

	/**
	 * Starts as 0-0, which holds one number.
	 */
	public NumberInterval() {
		super();
	}

	public NumberInterval(final int from, final int to) {
		this.from = from;
		this.to = to;
	}

	@Override
	public Number get(final int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException("index " + index);
		}
		// For "8-254", get(0) is 8 and get(246) is 254.
		return Integer.valueOf(from + index);
	}

	public int getFrom() {
		return from;
	}

	public int getTo() {
		return to;
	}

	@Override
	public void increment(final int delta) {
		from += delta;
		// Both ends move, so the size stays the same.
		to += delta;
	}

	public void setFrom(final int from) {
		this.from = from;
	}

	public void setTo(final int to) {
		this.to = to;
	}

	@Override
	public int size() {
		// For "8-254": 254 - 8 + 1 = 247 numbers.
		return to < from ? 0 : to - from + 1;
	}

	@Override
	public String toString() {
		return from + "-" + to;
	}
}
