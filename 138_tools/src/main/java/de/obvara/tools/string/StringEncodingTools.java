package de.obvara.tools.string;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the character encodings of texts.
 */
public class StringEncodingTools {

	/** The encodings that are in common use for texts. */
	private static final String[] TRUSTED = { "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE", "ISO-8859-1", "ISO-8859-15",
			"US-ASCII", "windows-1252" };

	/**
	 * The names of the character encodings the JVM supports; with <code>trustedOnly</code> only
	 * those in common use.
	 */
	public static String[] charsets(final boolean trustedOnly) {
		if (!trustedOnly) {
			// All names the JVM knows, in the sorted order of availableCharsets.
			return Charset.availableCharsets().keySet().toArray(new String[0]);
		}
		List<String> result = new ArrayList<String>();
		for (String name : TRUSTED) {
			// Unsupported names are left out, so the result keeps the order of TRUSTED but may be
			// shorter.
			if (Charset.isSupported(name)) {
				result.add(name);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	private StringEncodingTools() {
	}
}
