package de.obvara.cwt.font;

import java.util.Locale;

/**
 * The style of a font: regular, bold, italic or bold italic.
 */
public final class FontStyle {

	/**
	 * The constructor is private, so these four are the only instances and styles can be compared
	 * with ==.
	 */
	public static final FontStyle REGULAR = new FontStyle("regular", false, false);

	public static final FontStyle BOLD = new FontStyle("bold", true, false);

	public static final FontStyle ITALIC = new FontStyle("italic", false, true);

	public static final FontStyle BOLDITALIC = new FontStyle("bolditalic", true, true);

	/**
	 * @return the style a style or font name denotes (such as "Bold Italic",
	 *         "Helvetica-BoldOblique" or "bolditalic"); names without bold or italic words are
	 *         regular
	 */
	public static FontStyle getFontStyle(String name) {
		if (name == null) {
			return REGULAR;
		}
		String lower = name.toLowerCase(Locale.ROOT);
		// Words are matched as substrings. "Helvetica-BoldOblique" gives BOLDITALIC, and
		// "SemiBold" or "DemiBold" count as bold.
		boolean bold = lower.contains("bold") || lower.contains("heavy")
				|| lower.contains("black") || lower.contains("demi");
		boolean italic = lower.contains("italic") || lower.contains("oblique")
				|| lower.contains("kursiv");
		return valueOf(bold, italic);
	}

	public static FontStyle valueOf(boolean bold, boolean italic) {
		if (bold) {
			return italic ? BOLDITALIC : BOLD;
		}
		return italic ? ITALIC : REGULAR;
	}

	private final boolean bold;

	private final String id;

	private final boolean italic;

	private FontStyle(String id, boolean bold, boolean italic) {
		this.id = id;
		this.bold = bold;
		this.italic = italic;
	}

	/**
	 * @return the style with bold added
	 */
	public FontStyle getBoldFlavor() {
		// Italic is kept; e.g. ITALIC becomes BOLDITALIC.
		return valueOf(true, italic);
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the style with italic added
	 */
	public FontStyle getItalicFlavor() {
		return valueOf(bold, true);
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	@Override
	public String toString() {
		return id;
	}

}
