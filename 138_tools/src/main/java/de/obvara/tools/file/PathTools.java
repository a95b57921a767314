package de.obvara.tools.file;

/**
 * Helpers for paths with "/" as separator (resource paths, repository paths,
 * URL paths). "\" is accepted as separator when reading a path.
 */
public class PathTools {

	public static final char SEPARATOR = '/';

	/**
	 * The last element of {@code path} without extension.
	 * 
	 * @param path
	 * @return The base name
	 */
	public static String getBaseName(String path) {
		return FileTools.getBaseName(path);
	}

	/**
	 * The extension of the last element of {@code path}.
	 * 
	 * @param path
	 * @param extensions
	 *            Known extensions or null
	 * @param defaultValue
	 * @return The extension or {@code defaultValue}
	 */
	public static String getExtension(String path, String[] extensions,
			String defaultValue) {
		return FileTools.getExtension(path, extensions, defaultValue);
	}

	/**
	 * The last element of {@code path}, "c" for "a/b/c" or "a/b/c/".
	 * 
	 * @param path
	 * @return The name
	 */
	public static String getName(String path) {
		if (path == null) {
			return null;
		}
		// Trailing separators are dropped first: "a/b/" gives "b", and "/" gives "".
		String trimmed = withoutTrailingSeparator(path);
		int index = lastSeparator(trimmed);
		return trimmed.substring(index + 1);
	}

	/**
	 * {@code path} without its last element, "a/b" for "a/b/c"; null if
	 * there is no parent.
	 * 
	 * @param path
	 * @return The parent path or null
	 */
	public static String getParent(String path) {
		return getParent(path, null);
	}

	/**
	 * {@code path} without its last element, "a/b" for "a/b/c";
	 * {@code defaultValue} if there is no parent.
	 * 
	 * @param path
	 * @param defaultValue
	 * @return The parent path or {@code defaultValue}
	 */
	public static String getParent(String path, String defaultValue) {
		if (path == null) {
			return defaultValue;
		}
		String trimmed = withoutTrailingSeparator(path);
		// "a/b/" gives "a"; "a" has no parent and gives defaultValue.
		int index = lastSeparator(trimmed);
		if (index == -1) {
			return defaultValue;
		}
		// A root keeps its separator: "/a" gives "/".
		if (index == 0) {
			return trimmed.substring(0, 1);
		}
		return trimmed.substring(0, index);
	}

	private static boolean isSeparator(char c) {
		return c == '/' || c == '\\';
	}

	/**
	 * {@code parent} and {@code child} joined by exactly one separator. A
	 * null or empty part is left out.
	 * 
	 * @param parent
	 * @param child
	 * @return The joined path
	 */
	public static String join(String parent, String child) {
		// The other part is returned unchanged, so it may be null or keep its leading separator:
		// join("", "/a") gives "/a".
		if (parent == null || parent.isEmpty()) {
			return child;
		}
		if (child == null || child.isEmpty()) {
			return parent;
		}
		// Only adds a separator when parent has none at its end. Existing separators are kept, so
		// "a//" and "b" give "a//b", and a trailing '\' stays.
		return withTrailingSeparator(parent) + withoutLeadingSeparator(child);
	}

	/**
	 * {@code first} and all of {@code more} joined in order, each pair as by
	 * {@link #join(String, String)}.
	 * 
	 * @param first
	 * @param more
	 * @return The joined path
	 */
	public static String join(String first, String... more) {
		String path = first;
		for (String child : more) {
			path = join(path, child);
		}
		return path;
	}

	private static int lastSeparator(String path) {
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}

	/**
	 * {@code path} ending with a separator.
	 * 
	 * @param path
	 * @return {@code path} ending with a separator
	 */
	public static String withTrailingSeparator(String path) {
		if (path == null) {
			// null is treated as the root, "/".
			return String.valueOf(SEPARATOR);
		}
		if (!path.isEmpty() && isSeparator(path.charAt(path.length() - 1))) {
			return path;
		}
		return path + SEPARATOR;
	}

	/**
	 * {@code path} without leading separators.
	 * 
	 * @param path
	 * @return {@code path} without leading separators
	 */
	public static String withoutLeadingSeparator(String path) {
		if (path == null) {
			return null;
		}
		int index = 0;
		// All leading separators go: "//a" gives "a".
		while (index < path.length() && isSeparator(path.charAt(index))) {
			index++;
		}
		return path.substring(index);
	}

	/**
	 * {@code path} without trailing separators (a lone "/" is kept).
	 * 
	 * @param path
	 * @return {@code path} without trailing separators
	 */
	public static String withoutTrailingSeparator(String path) {
		if (path == null) {
			return null;
		}
		int end = path.length();
		// end > 1 keeps one character, so "/" stays "/" and "//" gives "/".
		while (end > 1 && isSeparator(path.charAt(end - 1))) {
			end--;
		}
		return path.substring(0, end);
	}

	private PathTools() {
		super();
	}
}
