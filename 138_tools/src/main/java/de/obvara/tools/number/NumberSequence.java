package de.obvara.tools.number;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of number sets ("1,3,5-7"); its numbers are those of its parts in turn.
 */
public class NumberSequence extends NumberWrapper {

	private final List<NumberWrapper> parts = new ArrayList<NumberWrapper>();

	public NumberSequence() {
		super();
	}

	/**
	 * Append <code>part</code>.
	 */
	public void addPart(final NumberWrapper part) {
		parts.add(part);
	}

	@Override
	public Number get(final int index) {
		// For "1,3,5-7", get(3) leaves rest 2 after "1", 1 after "3", and takes get(1) of "5-7",
		// giving 6.
		int rest = index;
		for (NumberWrapper part : parts) {
			// Empty parts never match, since rest is never below 0 for a valid index; a negative
			// index reaches the first part, whose get throws.
			if (rest < part.size()) {
				return part.get(rest);
			}
			rest -= part.size();
		}
		throw new IndexOutOfBoundsException("index " + index);
	}

	public List<NumberWrapper> getParts() {
		// The live list; NumberParser reads it to unwrap a single part.
		return parts;
	}

	@Override
	public void increment(final int delta) {
		for (NumberWrapper part : parts) {
			part.increment(delta);
		}
	}

	@Override
	public int size() {
		int size = 0;
		for (NumberWrapper part : parts) {
			size += part.size();
		}
		return size;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (NumberWrapper part : parts) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
