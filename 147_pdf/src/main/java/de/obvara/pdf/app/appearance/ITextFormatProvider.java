package de.obvara.pdf.app.appearance;

import de.obvara.pdf.font.PDFont;

/**
 * Provides the text format (font, size and color) used when text is drawn into an appearance.
 */
public interface ITextFormatProvider {

	/**
	 * The font, or null when the provider has none.
	 */
	public PDFont getFont();

	/**
	 * The color components of the text, or null when the provider has none.
	 */
	public float[] getFontColor();

	/**
	 * The font size; 0 means the size is chosen automatically.
	 */
	public float getFontSize();
}
