package de.obvara.tools.file;

/**
 * Matches strings against patterns with the wildcards "*" (any sequence of
 * characters) and "?" (any single character), ignoring case.
 */
public class WildcardMatch {

	public WildcardMatch() {
		super();
	}

	/**
	 * true if {@code value} matches {@code pattern}.
	 * 
	 * @param pattern
	 * @param value
	 * @return true if {@code value} matches {@code pattern}
	 */
	public boolean match(String pattern, String value) {
		if (pattern == null || value == null) {
			// Two nulls match; a single null never does.
			return pattern == value;
		}
		String p = pattern.toLowerCase();
		String v = value.toLowerCase();
		int pi = 0;
		int vi = 0;
		int starPattern = -1;
		int starValue = -1;
		while (vi < v.length()) {
			if (pi < p.length()
					&& (p.charAt(pi) == '?' || p.charAt(pi) == v.charAt(vi))) {
				pi++;
				vi++;
			} else if (pi < p.length() && p.charAt(pi) == '*') {
				// Remembers the last '*' and where it began in the value. On a mismatch the '*'
				// takes one more character and matching resumes, e.g. "a*c" against "abbc".
				starPattern = pi++;
				starValue = vi;
			} else if (starPattern != -1) {
				pi = starPattern + 1;
				vi = ++starValue;
			} else {
				return false;
			}
		}
		// Trailing stars match nothing, so "ab*" matches "ab".
		while (pi < p.length() && p.charAt(pi) == '*') {
			pi++;
		}
		return pi == p.length();
	}
}
