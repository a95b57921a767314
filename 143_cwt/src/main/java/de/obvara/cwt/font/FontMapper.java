package de.obvara.cwt.font;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps the names of the PDF standard fonts (such as "Helvetica-Bold" or "Times-Italic") to
 * installed fonts of the same metrics family (Arial, Liberation, Nimbus, DejaVu ...); other names
 * are looked up as they are.
 */
public class FontMapper {

	private static final FontMapper ACTIVE = new FontMapper();

	/**
	 * Candidate families per standard family, best first.
	 */
	private static final Map<String, String[]> SUBSTITUTES = new LinkedHashMap<String, String[]>();

	static {
		// Keys are in normalized form (see FontRegistry.normalize) because getStandardFamily
		// compares them against normalized names.
		SUBSTITUTES.put("helvetica", new String[] { "Helvetica", "Arial", "Liberation Sans",
				"Nimbus Sans", "Nimbus Sans L", "DejaVu Sans" });
		SUBSTITUTES.put("arial", new String[] { "Arial", "Liberation Sans", "Nimbus Sans",
				"DejaVu Sans" });
		SUBSTITUTES.put("times", new String[] { "Times New Roman", "Times", "Liberation Serif",
				"Nimbus Roman", "Nimbus Roman No9 L", "DejaVu Serif" });
		SUBSTITUTES.put("courier", new String[] { "Courier New", "Courier", "Liberation Mono",
				"Nimbus Mono PS", "Nimbus Mono L", "DejaVu Sans Mono" });
		SUBSTITUTES.put("symbol", new String[] { "Symbol", "Standard Symbols PS", "DejaVu Sans" });
		SUBSTITUTES.put("zapfdingbats", new String[] { "ZapfDingbats", "D050000L", "DejaVu Sans" });
	}

	public static FontMapper get() {
		return ACTIVE;
	}

	protected FontMapper() {
		super();
	}

	/**
	 * @return the standard family of <code>fontName</code> (such as "times" for
	 *         "Times-BoldItalic"), <code>null</code> for other names
	 */
	protected String getStandardFamily(String fontName) {
		String normalized = FontRegistry.normalize(fontName);
		for (String family : SUBSTITUTES.keySet()) {
			// Prefix match. "Times-BoldItalic" normalizes to "timesbolditalic" and maps to
			// "times", as does "Times New Roman".
			if (normalized.startsWith(family)) {
				return family;
			}
		}
		return null;
	}

	/**
	 * @return the installed font for <code>fontName</code>, <code>null</code> if there is none
	 */
	public IFont lookupFont(String fontName) {
		// The style comes from the requested name and is asked of every candidate.
		FontStyle style = FontStyle.getFontStyle(fontName);
		String family = getStandardFamily(fontName);
		// Names outside the standard families are looked up unchanged.
		if (family == null) {
			return FontTools.lookupFont(new FontQuery(fontName, style));
		}
		IFont regular = null;
		for (String candidate : SUBSTITUTES.get(family)) {
			IFont font = FontTools.lookupFont(new FontQuery(candidate, style));
			// A candidate of exactly the requested style wins at once. Otherwise the first font
			// found, whatever its style, is kept as the result.
			if (font != null && font.getFontStyle() == style) {
				return font;
			}
			if (font != null && regular == null) {
				regular = font;
			}
		}
		return regular;
	}

}
