package de.obvara.tools.string;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for strings.
 */
public class StringTools {

	/** The line separator of the platform. */
	public static final String LS = System.lineSeparator();

	/**
	 * Insert <code>separator</code> into <code>value</code> after every <code>length</code>
	 * characters, whether or not a word ends there.
	 */
	public static String breakForced(final String value, final int length, final String separator) {
		// A length of 0 or less could never advance, so value is returned unchanged, as is text no
		// longer than length.
		if (value == null || length <= 0 || value.length() <= length) {
			return value;
		}
		// Capacity allows one separator per full chunk: 10 chars with length 4 gives 10 + 2
		// separators, matching the chunks at 0, 4 and 8.
		StringBuilder sb = new StringBuilder(value.length() + (value.length() / length) * separator.length());
		for (int i = 0; i < value.length(); i += length) {
			if (i > 0) {
				sb.append(separator);
			}
			// The last chunk may be shorter; min keeps its end inside the string.
			sb.append(value, i, Math.min(value.length(), i + length));
		}
		return sb.toString();
	}

	/**
	 * <code>value</code> with its first character in upper case.
	 */
	public static String capitalize(final String value) {
		if (isEmpty(value)) {
			return value;
		}
		// Only the first UTF-16 char is upper-cased; the rest is kept as is.
		return Character.toUpperCase(value.charAt(0)) + value.substring(1);
	}

	/**
	 * The text up to the first line break.
	 */
	public static String getFirstLine(final String value) {
		if (value == null) {
			return null;
		}
		int cr = value.indexOf('\r');
		int lf = value.indexOf('\n');
		int end;
		if (cr < 0) {
			end = lf;
		} else if (lf < 0) {
			end = cr;
		} else {
			// Whichever of CR or LF comes first ends the line, so "a\r\nb" and "a\nb" both give
			// "a".
			end = Math.min(cr, lf);
		}
		return end < 0 ? value : value.substring(0, end);
	}

	/**
	 * The number of lines of <code>value</code> (line breaks plus one; 0 for null).
	 */
	public static int getLineCount(final String value) {
		if (value == null) {
			return 0;
		}
		// Starts at 1, so "" has one line and a trailing break adds an empty last line: "a\n"
		// gives 2.
		int count = 1;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\n') {
				count++;
			} else if (c == '\r') {
				count++;
				// CRLF counts as one break, so "a\r\nb" has 2 lines. A lone CR counts as a break
				// too.
				if (i + 1 < value.length() && value.charAt(i + 1) == '\n') {
					i++;
				}
			}
		}
		return count;
	}

	/**
	 * <code>true</code> if <code>value</code> is null or has no string.
	 */
	public static boolean isEmpty(final Object value) {
		// Goes by toString, so an object whose string is empty counts as empty.
		return value == null || value.toString().isEmpty();
	}

	/**
	 * <code>true</code> if <code>value</code> is null or empty.
	 */
	public static boolean isEmpty(final String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * <code>true</code> if <code>value</code> is a decimal number (optional sign, digits, at most
	 * one decimal point).
	 */
	public static boolean isNumeric(final String value) {
		if (isEmpty(value)) {
			return false;
		}
		String s = value.trim();
		int start = 0;
		// Only one leading sign is allowed, and white space around the number is trimmed.
		if (s.startsWith("-") || s.startsWith("+")) {
			start = 1;
		}
		boolean digits = false;
		boolean point = false;
		for (int i = start; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				digits = true;
			} else if (c == '.' && !point) {
				point = true;
			} else {
				return false;
			}
		}
		// At least one digit is needed: ".5" and "5." are numeric, but "-" and "." are not.
		return digits;
	}

	/**
	 * The elements of <code>values</code> as strings, separated by <code>separator</code>.
	 */
	public static String join(final Iterable<?> values, final String separator) {
		if (values == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> it = values.iterator(); it.hasNext();) {
			sb.append(it.next());
			// Separators go only between elements; null elements print as "null".
			if (it.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	/**
	 * The elements of <code>values</code> as strings, separated by <code>separator</code>.
	 */
	public static String join(final Object[] values, final String separator) {
		if (values == null) {
			return "";
		}
		return join(Arrays.asList(values), separator);
	}

	/**
	 * Split a command line into its arguments: separated by white space, with double or single
	 * quotes around arguments that contain white space.
	 */
	public static String[] parseCommandline(final String commandLine) {
		List<String> args = new ArrayList<String>();
		if (commandLine == null) {
			return new String[0];
		}
		StringBuilder current = new StringBuilder();
		boolean inArg = false;
		char quote = 0;
		for (int i = 0; i < commandLine.length(); i++) {
			char c = commandLine.charAt(i);
			// Inside quotes everything up to the matching quote is kept, including white space and
			// the other kind of quote.
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else {
					current.append(c);
				}
			} else if (c == '"' || c == '\'') {
				// A quote starts or continues an argument, so '' gives an empty argument and a"b
				// c" gives "ab c".
				quote = c;
				inArg = true;
			} else if (Character.isWhitespace(c)) {
				if (inArg) {
					args.add(current.toString());
					current.setLength(0);
					inArg = false;
				}
			} else {
				current.append(c);
				inArg = true;
			}
		}
		// An unclosed quote keeps the rest of the line in the last argument.
		if (inArg) {
			args.add(current.toString());
		}
		return args.toArray(new String[args.size()]);
	}

	/**
	 * <code>prefix</code>, <code>separator</code> and <code>name</code> joined; the separator
	 * is left out if either part is empty.
	 */
	public static String pathAppend(final String prefix, final String separator, final String name) {
		if (isEmpty(prefix)) {
			// A null name with an empty prefix gives "", never null.
			return name == null ? "" : name;
		}
		if (isEmpty(name)) {
			return prefix;
		}
		// Avoids a doubled separator when one side already has it. If both have it, both are kept:
		// "a/" and "/b" give "a//b".
		if (prefix.endsWith(separator) || name.startsWith(separator)) {
			return prefix + name;
		}
		return prefix + separator + name;
	}

	/**
	 * The string of <code>value</code>; never fails: null gives "", and an exception thrown by
	 * <code>toString()</code> gives the class name.
	 */
	public static String safeString(final Object value) {
		if (value == null) {
			return "";
		}
		try {
			String result = value.toString();
			// A toString that returns null also gives "".
			return result == null ? "" : result;
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught. Object.toString's form is rebuilt with the
			// identity hash, since hashCode could fail as well.
			return value.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(value));
		}
	}

	/**
	 * The UTF-8 bytes of <code>value</code>.
	 */
	public static byte[] toByteArray(final String value) {
		if (value == null) {
			return null;
		}
		return value.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The string of the UTF-8 bytes <code>value</code>.
	 */
	public static String toString(final byte[] value) {
		if (value == null) {
			return null;
		}
		// Invalid UTF-8 sequences decode to U+FFFD instead of failing.
		return new String(value, StandardCharsets.UTF_8);
	}

	/**
	 * <code>value</code> without leading white space.
	 */
	public static String trimLeft(final String value) {
		if (value == null) {
			return null;
		}
		int i = 0;
		// Character.isWhitespace differs from String.trim's rule of chars up to ' ', so the result
		// can differ from trim for control and Unicode space characters.
		while (i < value.length() && Character.isWhitespace(value.charAt(i))) {
			i++;
		}
		return value.substring(i);
	}

	/**
	 * <code>value</code> without trailing white space.
	 */
	public static String trimRight(final String value) {
		if (value == null) {
			return null;
		}
		int i = value.length();
		while (i > 0 && Character.isWhitespace(value.charAt(i - 1))) {
			i--;
		}
		return value.substring(0, i);
	}

	/**
	 * <code>value</code> trimmed, or null if nothing is left.
	 */
	public static String trimToNull(final String value) {
		if (value == null) {
			return null;
		}
		String result = value.trim();
		// Blank input gives null, not "".
		return result.isEmpty() ? null : result;
	}

	private StringTools() {
	}
}
