package de.obvara.pdf.font.outlet;

/**
 * The description of a font wanted from an {@link IFontFactory}: a font or family name and
 * an optional style ("bold", "italic", "bolditalic" ...).
 */
public class FontQuery {

	private final String fontName;

	private final String fontStyle;

	public FontQuery(String fontName) {
		this(fontName, null);
	}

	public FontQuery(String fontName, String fontStyle) {
		this.fontName = fontName;
		this.fontStyle = fontStyle;
	}

	/**
	 * @return the font (or family) name, may be <code>null</code>
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @return the family name (the font name up to a style suffix)
	 */
	public String getFontFamilyName() {
		if (fontName == null) {
			return null;
		}
		// Hyphen first, then comma: "Helvetica-BoldOblique" and "Arial,Bold" give "Helvetica" and
		// "Arial".
		int index = fontName.indexOf('-');
		if (index < 0) {
			index = fontName.indexOf(',');
		}
		// A leading separator (index 0) keeps the whole name.
		return index > 0 ? fontName.substring(0, index) : fontName;
	}

	/**
	 * @return the style, may be <code>null</code>
	 */
	public String getFontStyle() {
		return fontStyle;
	}

	/**
	 * @return true if the name or style ask for a bold font
	 */
	public boolean isBold() {
		return contains("bold"); //$NON-NLS-1$
	}

	/**
	 * @return true if the name or style ask for an italic font
	 */
	public boolean isItalic() {
		return contains("italic") || contains("oblique"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean contains(String part) {
		// Case-insensitive; the style and the name suffix both count, so "Times-BoldItalic" with a
		// null style is bold and italic.
		String style = fontStyle == null ? "" : fontStyle.toLowerCase(); //$NON-NLS-1$
		String name = fontName == null ? "" : fontName.toLowerCase(); //$NON-NLS-1$
		int index = name.indexOf('-');
		if (index < 0) {
			index = name.indexOf(',');
		}
		// Only text after the first separator is searched, so "bold" inside the family name itself
		// does not count.
		String nameStyle = index < 0 ? "" : name.substring(index + 1); //$NON-NLS-1$
		return style.contains(part) || nameStyle.contains(part);
	}

	@Override
	public String toString() {
		return fontName + (fontStyle == null ? "" : " " + fontStyle); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
