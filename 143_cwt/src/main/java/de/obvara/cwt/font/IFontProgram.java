package de.obvara.cwt.font;

import de.obvara.tools.locator.ILocator;

/**
 * The file holding the program of a font.
 */
public interface IFontProgram {

	/**
	 * The location the font file is read from, such as a FileLocator.
	 */
	public ILocator getLocator();

}
