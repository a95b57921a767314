/*
 * Names three signature formats and resolves loose input to one of them: null yields null, a
 * constant is returned as is, and a String is matched by its first letter alone, ignoring case.
 */
package de.obvara.security.signature.etsi.api;

public enum SignatureFormat {
    /* @formatter:off */
    CAdES, //
    PAdES, //
    XAdES,
    /* @formatter:on */
    ;

    public static SignatureFormat create(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof SignatureFormat) {
            return (SignatureFormat) value;
        }
        if (value instanceof String) {
            String key = ((String) value).toLowerCase();
            // Only the first character decides, so "pdf" maps to PAdES; an empty or unmatched
            // string throws.
            if (key.startsWith("c")) {
                return CAdES;
            }
            if (key.startsWith("p")) {
                return PAdES;
            }
            if (key.startsWith("x")) {
                return XAdES;
            }
        }
        throw new IllegalArgumentException("signature format " + value + " not supported");
    }

}
