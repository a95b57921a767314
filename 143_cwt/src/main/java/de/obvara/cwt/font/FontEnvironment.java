package de.obvara.cwt.font;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the fonts of the system and of the user and registers them with the
 * {@link FontRegistry}. Each kind is registered once.
 */
public class FontEnvironment {

	/**
	 * The system property naming an additional directory of user fonts.
	 */
	public static final String PROP_USER_FONTS = "de.obvara.cwt.fonts";

	/**
	 * Single shared instance, so the registration flags hold for the whole application.
	 */
	private static final FontEnvironment ACTIVE = new FontEnvironment();

	public static FontEnvironment get() {
		return ACTIVE;
	}

	private boolean systemFontsRegistered;

	private boolean userFontsRegistered;

	protected FontEnvironment() {
		super();
	}

	/**
	 * @return the font directories of the operating system
	 */
	public List<File> getSystemFontDirectories() {
		List<File> directories = new ArrayList<File>();
		// A missing os.name gives an empty string, which falls through to the Unix directories.
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.contains("win")) {
			// Without WINDIR, the default Windows directory is assumed.
			String windir = System.getenv("WINDIR");
			directories.add(new File(windir == null ? "C:\\Windows" : windir, "Fonts"));
		} else if (os.contains("mac")) {
			directories.add(new File("/Library/Fonts"));
			directories.add(new File("/System/Library/Fonts"));
		} else {
			directories.add(new File("/usr/share/fonts"));
			directories.add(new File("/usr/local/share/fonts"));
		}
		return directories;
	}

	/**
	 * @return the font directories of the user (and the one named by {@link #PROP_USER_FONTS})
	 */
	public List<File> getUserFontDirectories() {
		List<File> directories = new ArrayList<File>();
		String home = System.getProperty("user.home");
		// All three per-user locations are added on every system. Directories that don't exist
		// give null from listFiles and register nothing.
		if (home != null) {
			directories.add(new File(home, ".fonts"));
			directories.add(new File(home, ".local/share/fonts"));
			directories.add(new File(home, "Library/Fonts"));
		}
		String extra = System.getProperty(PROP_USER_FONTS);
		// An empty property adds no directory.
		if (extra != null && extra.length() > 0) {
			directories.add(new File(extra));
		}
		return directories;
	}

	/**
	 * Register the fonts of the operating system (once).
	 */
	public synchronized void registerSystemFonts() {
		if (systemFontsRegistered) {
			return;
		}
		// The flag is set before scanning, so a repeated call returns at once even if the scan
		// threw.
		systemFontsRegistered = true;
		for (File directory : getSystemFontDirectories()) {
			FontRegistry.get().registerDirectory(directory);
		}
	}

	/**
	 * Register the fonts of the user (once).
	 */
	public synchronized void registerUserFonts() {
		if (userFontsRegistered) {
			return;
		}
		userFontsRegistered = true;
		for (File directory : getUserFontDirectories()) {
			FontRegistry.get().registerDirectory(directory);
		}
	}

}
