package de.obvara.tools.logging.slf4j;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.MDC;

/**
 * Helpers for SLF4J: correlation values in the mapped diagnostic context (MDC) of the thread.
 */
public class Slf4jTools {

	/** The MDC key used when no key is given. */
	public static final String KEY_CORRELATION = "correlation";

	/**
	 * Add <code>value</code> to the comma separated correlation values stored in the MDC under
	 * <code>key</code> (null for {@link #KEY_CORRELATION}); a null or present value changes
	 * nothing.
	 */
	public static void addCorrelation(final String key, final String value) {
		// An empty value is ignored as well.
		if (value == null || value.isEmpty()) {
			return;
		}
		String mdcKey = key == null ? KEY_CORRELATION : key;
		// The MDC belongs to the current thread, so values added here are not seen by other
		// threads.
		String current = MDC.get(mdcKey);
		if (current == null || current.isEmpty()) {
			MDC.put(mdcKey, value);
			return;
		}
		// The split is used only to test membership; the stored string is extended as it is. For
		// example, "a,b" plus "b" stays "a,b", and plus "c" becomes "a,b,c".
		Set<String> values = new LinkedHashSet<String>(Arrays.asList(current.split(",")));
		if (values.add(value)) {
			MDC.put(mdcKey, current + "," + value);
		}
	}

	/**
	 * Remove the correlation values stored in the MDC under <code>key</code> (null for
	 * {@link #KEY_CORRELATION}).
	 */
	public static void clearCorrelation(final String key) {
		MDC.remove(key == null ? KEY_CORRELATION : key);
	}

	private Slf4jTools() {
	}
}
