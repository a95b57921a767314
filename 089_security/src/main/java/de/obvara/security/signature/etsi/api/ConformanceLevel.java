/*
 * Names four conformance levels, each carrying two flags: whether a timestamp is required and
 * whether validation data is required. The create method turns loose input into one of them. Null
 * passes through as null, and an existing constant is returned unchanged. A String is lowercased
 * and looked up in a static alias table that is filled once when the class is initialized. Any
 * other input throws IllegalArgumentException.
 */
package de.obvara.security.signature.etsi.api;

import java.util.HashMap;
import java.util.Map;

public enum ConformanceLevel {
    /* @formatter:off */
    B     (false, false), //
    T     (true,  false), //
    LT    (true,  true), //
    LTA   (true,  true), //
    /* @formatter:on */
    ;

    /**
     * Keys are stored in lowercase only, because create lowercases its input before the lookup; a
     * new key added with uppercase letters could never match.
     */
    private final static Map<String, ConformanceLevel> ALIASES = new HashMap<String, ConformanceLevel>();

    static {
        ALIASES.put("b", ConformanceLevel.B);
        ALIASES.put("t", ConformanceLevel.T);
        ALIASES.put("lt", ConformanceLevel.LT);
        ALIASES.put("lta", ConformanceLevel.LTA);
        ALIASES.put("b-b", ConformanceLevel.B);
        ALIASES.put("b-t", ConformanceLevel.T);
        ALIASES.put("b-lt", ConformanceLevel.LT);
        ALIASES.put("b-lta", ConformanceLevel.LTA);
        // Full URI identifiers from two namespaces, each ending in '#'; the same URI without the
        // trailing '#' finds no entry.
        ALIASES.put("http://www.etsi.org/ades/191x2/level/baseline/b-b#",
                ConformanceLevel.B);
        ALIASES.put("http://www.etsi.org/ades/191x2/level/baseline/b-t#",
                ConformanceLevel.T);
        ALIASES.put("http://www.etsi.org/ades/191x2/level/baseline/b-lt#",
                ConformanceLevel.LT);
        ALIASES.put("http://www.etsi.org/ades/191x2/level/baseline/b-lta#",
                ConformanceLevel.LTA);
        ALIASES.put("http://www.etsi.org/ades/etsits/level/baseline/b-b#",
                ConformanceLevel.B);
        ALIASES.put("http://www.etsi.org/ades/etsits/level/baseline/b-t#",
                ConformanceLevel.T);
        ALIASES.put("http://www.etsi.org/ades/etsits/level/baseline/b-lt#",
                ConformanceLevel.LT);
        ALIASES.put("http://www.etsi.org/ades/etsits/level/baseline/b-lta#",
                ConformanceLevel.LTA);
    }

    public static ConformanceLevel create(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ConformanceLevel) {
            return (ConformanceLevel) value;
        }
        if (value instanceof String) {
            // Lowercasing makes the match case-insensitive, e.g. "B-LT" becomes "b-lt" and
            // resolves to LT; whitespace is not trimmed, so " lt" misses and throws.
            String key = ((String) value).toLowerCase();

            ConformanceLevel result = ALIASES.get(key);
            if (result != null) {
                return result;
            }
        }
        // Reached both for unknown strings and for any other type, e.g. an Integer.
        throw new IllegalArgumentException("conformance level " + value + " not supported");
    }

    /**
     *
     * @param timestampRequired
     *                whether a timestamp is required
     * @param validationDataRequired
     *                whether a validation data is required
     */
    private ConformanceLevel(boolean timestampRequired, boolean validationDataRequired) {
        this.requiresTimestamp = timestampRequired;
        this.requiresValidationData = validationDataRequired;
    }

    private final boolean requiresTimestamp;
    private final boolean requiresValidationData;

    public boolean isTimestampRequired() {
        return requiresTimestamp;
    }

    public boolean isValidationDataRequired() {
        return requiresValidationData;
    }
}
