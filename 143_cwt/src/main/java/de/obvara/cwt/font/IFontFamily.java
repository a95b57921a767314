package de.obvara.cwt.font;

/**
 * The fonts of one family in their styles.
 */
public interface IFontFamily {

	public String getFamilyName();

	/**
	 * @return the font of <code>style</code> in the family, <code>null</code> if there is none
	 */
	public IFont getFont(FontStyle style);

	/**
	 * getFont returns the first of these with the requested style.
	 */
	public IFont[] getFonts();

}
