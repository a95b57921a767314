package de.obvara.tools.lang;

import de.obvara.tools.converter.ConversionException;

/**
 * Conversion of values to booleans, with a third state (null) for "not set".
 */
public class BooleanTools {

	/**
	 * <code>value</code> as a boolean: a {@link Boolean}, a number (not 0 is true), or the text
	 * "true"/"yes"/"on"/"1" or "false"/"no"/"off"/"0"; <code>defaultValue</code> for null or an
	 * empty text.
	 *
	 * @throws ConversionException
	 *             for any other value
	 */
	public static boolean toBoolean(final Object value, final boolean defaultValue) throws ConversionException {
		Boolean result = toBooleanThreeState(value, null);
		return result == null ? defaultValue : result.booleanValue();
	}

	/**
	 * <code>value</code> as true, false or null: like {@link #toBoolean(Object, boolean)}, with
	 * <code>defaultValue</code> (which may be null) for null or an empty text.
	 *
	 * @throws ConversionException
	 *             for any other value
	 */
	public static Boolean toBooleanThreeState(final Object value, final Boolean defaultValue)
			throws ConversionException {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any non-zero value is true: 0.5 and NaN give true, 0 and -0.0 false.
			return Boolean.valueOf(((Number) value).doubleValue() != 0);
		}
		// Other objects by their text, trimmed and case-ignored: " YES " is true.
		String text = value.toString().trim().toLowerCase();
		if (text.isEmpty()) {
			return defaultValue;
		}
		// Only these exact texts count: "2" or "1.0" throws.
		if ("true".equals(text) || "yes".equals(text) || "on".equals(text) || "1".equals(text)) {
			return Boolean.TRUE;
		}
		if ("false".equals(text) || "no".equals(text) || "off".equals(text) || "0".equals(text)) {
			return Boolean.FALSE;
		}
		throw new ConversionException("boolean expected, got '" + value + "'");
	}

	/**
	 * The text of <code>value</code>: "true", "false", or "" for null.
	 */
	public static String toStringThreeState(final Boolean value) {
		// "" converts back to the default (null) through toBooleanThreeState.
		return value == null ? "" : value.toString();
	}

	private BooleanTools() {
	}
}
