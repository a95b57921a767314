package de.obvara.pdf.font.outlet;

import de.obvara.pdf.font.PDFont;

/**
 * Makes PDF fonts for font queries.
 */
public interface IFontFactory {

	/**
	 * @param query the font wanted
	 * @return the font
	 * @throws FontFactoryException if no font can be made for <code>query</code>
	 */
	public PDFont getFont(FontQuery query) throws FontFactoryException;

	/**
	 * The bold variant of <code>font</code>: a font of the same family in bold style (keeping
	 * italic).
	 * 
	 * @throws FontFactoryException
	 *             if there is no such font
	 */
	public default PDFont getBoldFlavor(PDFont font) throws FontFactoryException {
		if (font == null) {
			throw new FontFactoryException("no font"); //$NON-NLS-1$
		}
		// Italic comes from the name suffix alone, since this query has no style.
		boolean italic = new FontQuery(font.getFontName()).isItalic();
		// "BoldItalic" makes the new query answer true to both isBold and isItalic.
		return getFont(new FontQuery(font.getFontFamilyName(), italic ? "BoldItalic" : "Bold")); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
