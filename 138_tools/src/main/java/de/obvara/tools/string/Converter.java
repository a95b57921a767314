package de.obvara.tools.string;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversion of strings (for example from preferences or configuration attributes) to other
 * types.
 */
public class Converter {

	/**
	 * <code>value</code> as a boolean: a {@link Boolean}, or a string "true", "yes", "on", "1"
	 * (true) or "false", "no", "off", "0" (false); <code>defaultValue</code> for anything else.
	 */
	public static boolean asBoolean(final Object value, final boolean defaultValue) {
		// Checked before null, so a Boolean is never parsed. Other objects go through toString, so
		// Integer 1 gives true.
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value == null) {
			return defaultValue;
		}
		Boolean result = parseBoolean(value.toString());
		return result == null ? defaultValue : result.booleanValue();
	}

	/**
	 * The numbers of <code>value</code>, separated by ';' or ',' (for example "255;204;0"); null
	 * if <code>value</code> is null or a part is no number.
	 */
	public static int[] asIntArray(final String value) {
		if (value == null) {
			return null;
		}
		// asList trims and skips empty parts, so " 1;;2 , 3" gives {1, 2, 3}.
		List<String> parts = asList(value);
		int[] result = new int[parts.size()];
		try {
			for (int i = 0; i < result.length; i++) {
				// parseInt accepts a leading sign. A value beyond int range throws, so the result
				// is null.
				result[i] = Integer.parseInt(parts.get(i));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	/**
	 * <code>value</code> as an int.
	 *
	 * @throws ConverterException
	 *             if it is no number
	 */
	public static int asInteger(final String value) {
		if (value == null) {
			// Null throws here, unlike the two-argument variant, which returns its default.
			throw new ConverterException("number expected, got null");
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new ConverterException("number expected, got '" + value + "'", e);
		}
	}

	/**
	 * <code>value</code> as an int, or <code>defaultValue</code> if it is empty or no number.
	 */
	public static int asInteger(final String value, final int defaultValue) {
		// Blank, unparsable and out-of-range values all give defaultValue.
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The parts of <code>value</code>, separated by ';' or ',' and trimmed; empty parts are
	 * skipped (null gives an empty list).
	 */
	public static List<String> asList(final String value) {
		List<String> result = new ArrayList<String>();
		if (value == null) {
			return result;
		}
		// Both ';' and ',' separate, so "a,b;c" gives three parts. Empty parts, including leading
		// ones from split, are dropped below.
		for (String part : value.split("[;,]")) {
			String trimmed = part.trim();
			if (!trimmed.isEmpty()) {
				result.add(trimmed);
			}
		}
		return result;
	}

	/**
	 * The entries "key=value" of <code>value</code>, separated by ';' or '&amp;' (keys are
	 * trimmed, values are kept as they are; an entry without '=' gets an empty value).
	 */
	public static Map<String, Object> asMap(final String value) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (value == null) {
			return result;
		}
		// "a=1&b=2;c" gives {a=1, b=2, c=""}. A repeated key overwrites the value but keeps its
		// first position.
		for (String entry : value.split("[;&]")) {
			if (entry.trim().isEmpty()) {
				continue;
			}
			// Only the first '=' splits, so "k=a=b" maps k to "a=b".
			int eq = entry.indexOf('=');
			if (eq < 0) {
				result.put(entry.trim(), "");
			} else {
				result.put(entry.substring(0, eq).trim(), entry.substring(eq + 1));
			}
		}
		return result;
	}

	/**
	 * <code>value</code> as true, false or null (undecided, for null or empty).
	 *
	 * @throws ConverterException
	 *             if it is no boolean
	 */
	public static Boolean asThreeState(final String value) {
		// Blank means undecided (null). Anything else must parse, or the exception is thrown.
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		Boolean result = parseBoolean(value);
		if (result == null) {
			throw new ConverterException("boolean expected, got '" + value + "'");
		}
		return result;
	}

	/**
	 * <code>value</code> as true, false or null; <code>defaultValue</code> if it is empty or no
	 * boolean.
	 */
	public static Boolean asThreeState(final String value, final Boolean defaultValue) {
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		Boolean result = parseBoolean(value);
		return result == null ? defaultValue : result;
	}

	protected static Boolean parseBoolean(final String value) {
		// Case and surrounding white space are ignored, so " YES " gives true.
		String s = value.trim().toLowerCase();
		if ("true".equals(s) || "yes".equals(s) || "on".equals(s) || "1".equals(s)) {
			return Boolean.TRUE;
		}
		if ("false".equals(s) || "no".equals(s) || "off".equals(s) || "0".equals(s)) {
			return Boolean.FALSE;
		}
		return null;
	}

	private Converter() {
	}
}
