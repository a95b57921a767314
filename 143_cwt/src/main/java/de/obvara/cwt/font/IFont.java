package de.obvara.cwt.font;

/**
 * A font installed on the system or registered by the user.
 */
public interface IFont {

	public String getFamilyName();

	/**
	 * @return the full name, such as "DejaVu Sans Bold"
	 */
	public String getFontName();

	/**
	 * @return the PostScript name, such as "DejaVuSans-Bold"
	 */
	public String getFontNamePostScript();

	public IFontProgram getFontProgram();

	/**
	 * One of the four FontStyle constants, so it can be compared with ==.
	 */
	public FontStyle getFontStyle();

	/**
	 * @return "TrueType" or "OpenType"
	 */
	public String getFontType();

}
