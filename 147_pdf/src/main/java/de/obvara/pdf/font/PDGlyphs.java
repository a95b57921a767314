package de.obvara.pdf.font;

/**
 * The glyphs shown for one character code of a font, with the text they stand for and their
 * width.
 */
public class PDGlyphs {

	private final int code;

	private final int codeLength;

	private final PDFont font;

	/**
	 * codeLength is stored as given and not checked against the font's code size.
	 */
	public PDGlyphs(PDFont font, int code, int codeLength) {
		this.font = font;
		this.code = code;
		this.codeLength = codeLength;
	}

	/**
	 * @return the character code
	 */
	public int getCodepoint() {
		return code;
	}

	/**
	 * @return the number of bytes of the code
	 */
	public int getCodeLength() {
		return codeLength;
	}

	/**
	 * @return the font
	 */
	public PDFont getFont() {
		return font;
	}

	/**
	 * @return the first Unicode code point of the text of the glyphs, -1 if unknown
	 */
	public int getUnicode() {
		String text = font.getUnicode(code);
		// Only the first code point: text "fi" reports 'f'. Empty text counts as unknown, like
		// null.
		return text == null || text.isEmpty() ? -1 : text.codePointAt(0);
	}

	/**
	 * @return the text of the glyphs, <code>null</code> if unknown
	 */
	public String getText() {
		return font.getUnicode(code);
	}

	/**
	 * @return the width in glyph space
	 */
	public float getWidth() {
		// Asked from the font on every call; nothing is cached here.
		return font.getGlyphWidthEncoded(code);
	}

	@Override
	public String toString() {
		return "glyphs " + code; //$NON-NLS-1$
	}
}
