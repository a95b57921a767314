package de.obvara.tools.format;

import org.slf4j.helpers.MessageFormatter;

/**
 * Simple text formatting.
 */
public class Format {

	/**
	 * <code>pattern</code> with each "{}" replaced by the next of <code>args</code> (as SLF4J log
	 * messages are formatted).
	 */
	public static String simple(final String pattern, final Object... args) {
		// A "{}" without an argument stays as it is; surplus arguments are left out.
		return MessageFormatter.basicArrayFormat(pattern, args);
	}

	private Format() {
	}
}
