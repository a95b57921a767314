package de.obvara.tools.system;

import java.util.Locale;

/**
 * Facts about the operating system the JVM runs on.
 */
public class SystemTools {

	/**
	 * A short code of the operating system: "win", "mac", "linux", or else the OS name in lower
	 * case without blanks.
	 */
	public static String getOSCode() {
		// The order of the checks decides the code. Any other system gets its name in lower case
		// with all blanks removed, e.g. "Free BSD" gives "freebsd".
		if (isWindows()) {
			return "win";
		}
		if (isMac()) {
			return "mac";
		}
		if (isLinux()) {
			return "linux";
		}
		return getOSName().toLowerCase(Locale.ROOT).replace(" ", "");
	}

	/**
	 * The name of the operating system (the system property "os.name").
	 */
	public static String getOSName() {
		return System.getProperty("os.name", "unknown");
	}

	protected static String getOSNameLower() {
		return getOSName().toLowerCase(Locale.ROOT);
	}

	public static boolean isLinux() {
		return getOSNameLower().startsWith("linux");
	}

	public static boolean isMac() {
		String name = getOSNameLower();
		// Names starting with "darwin" count as Mac as well as those starting with "mac".
		return name.startsWith("mac") || name.startsWith("darwin");
	}

	public static boolean isWindows() {
		return getOSNameLower().startsWith("windows");
	}

	private SystemTools() {
	}
}
