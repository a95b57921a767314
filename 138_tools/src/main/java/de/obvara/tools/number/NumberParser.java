package de.obvara.tools.number;

import java.io.IOException;

/**
 * Parses the text form of number sets: a number "8080", an interval "8-254", or a list of these
 * separated by ',' or ';' ("1,3,5-7").
 */
public class NumberParser {

	/**
	 * The number set written in <code>text</code>; an empty text gives an empty set.
	 *
	 * @throws IOException
	 *             if the text is no number set
	 */
	public static NumberWrapper parse(final String text) throws IOException {
		return parseInteger(text);
	}

	/**
	 * The integer number set written in <code>text</code>; an empty text gives an empty set.
	 *
	 * @throws IOException
	 *             if the text is no number set
	 */
	public static NumberWrapper parseInteger(final String text) throws IOException {
		if (text == null) {
			throw new IOException("number expected, got null");
		}
		// split() drops trailing empty items; inner ones such as in "1,,2" are skipped below, so
		// the result is 1,2.
		String[] items = text.trim().split("[,;]");
		NumberSequence sequence = new NumberSequence();
		for (String item : items) {
			String s = item.trim();
			if (s.isEmpty()) {
				continue;
			}
			sequence.addPart(parseItem(s));
		}
		// A single item is returned unwrapped, so "8-254" yields a NumberInterval; an empty text
		// yields a sequence with no parts.
		if (sequence.getParts().size() == 1) {
			return sequence.getParts().get(0);
		}
		return sequence;
	}

	protected static NumberWrapper parseItem(final String item) throws IOException {
		try {
			// a '-' after the first character separates an interval (the first may be a sign)
			int dash = item.indexOf('-', 1);
			// "-5" is the number -5, "-5-3" the interval -5..3, and "5--3" the empty interval
			// 5..-3; "3-" fails on the empty end.
			if (dash > 0) {
				int from = Integer.parseInt(item.substring(0, dash).trim());
				int to = Integer.parseInt(item.substring(dash + 1).trim());
				return new NumberInterval(from, to);
			}
			// The item is already trimmed, which parseInt itself would not do.
			return new NumberInstance(Integer.parseInt(item));
		} catch (NumberFormatException e) {
			// Values out of int range end up here as well, so callers deal with a single exception
			// type.
			throw new IOException("invalid number '" + item + "'", e);
		}
	}

	private NumberParser() {
	}
}
