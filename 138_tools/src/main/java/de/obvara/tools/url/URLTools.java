package de.obvara.tools.url;

/**
 * Helpers for URL paths with "/" as separator.
 */
public class URLTools {

	private static final String SEPARATOR = "/"; //$NON-NLS-1$

	/**
	 * {@code path} starting with "/" (just "/" if null or empty).
	 * 
	 * @param path
	 * @return {@code path} starting with "/"
	 */
	public static String withLeadingSeparator(String path) {
		// Null and empty give "/", never an empty string.
		if (path == null || path.isEmpty()) {
			return SEPARATOR;
		}
		// An existing separator is kept as is, so "//a" stays "//a".
		if (path.startsWith(SEPARATOR)) {
			return path;
		}
		return SEPARATOR + path;
	}

	/**
	 * {@code path} ending with "/" (just "/" if null or empty).
	 * 
	 * @param path
	 * @return {@code path} ending with "/"
	 */
	public static String withTrailingSeparator(String path) {
		if (path == null || path.isEmpty()) {
			return SEPARATOR;
		}
		if (path.endsWith(SEPARATOR)) {
			return path;
		}
		return path + SEPARATOR;
	}

	/**
	 * {@code path} without leading "/".
	 * 
	 * @param path
	 * @return {@code path} without leading "/"
	 */
	public static String withoutLeadingSeparator(String path) {
		if (path == null) {
			return null;
		}
		int index = 0;
		// Removes every leading "/": "//a/" gives "a/", and "/" gives "".
		while (index < path.length() && path.charAt(index) == '/') {
			index++;
		}
		return path.substring(index);
	}

	/**
	 * {@code path} without trailing "/".
	 * 
	 * @param path
	 * @return {@code path} without trailing "/"
	 */
	public static String withoutTrailingSeparator(String path) {
		if (path == null) {
			return null;
		}
		int end = path.length();
		// Removes every trailing "/": "a//" gives "a", and "/" gives "".
		while (end > 0 && path.charAt(end - 1) == '/') {
			end--;
		}
		return path.substring(0, end);
	}

	private URLTools() {
		super();
	}
}
