package de.obvara.pdf.platform.cwt.font;

import de.obvara.cwt.font.truetype.TTException;
import de.obvara.cwt.font.truetype.TTFont;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;

/**
 * Access to the embedded TrueType program of a PDF font.
 */
public class PDFontTrueTypeTools {

	/**
	 * @return the embedded TrueType program of <code>font</code>, <code>null</code> if it has
	 *         none
	 * @throws IllegalArgumentException if the program can't be read
	 */
	public static TTFont getTTFont(PDFont font) {
		PDFontDescriptor descriptor = font.getFontDescriptor();
		// Only /FontFile2 is read, so a font with no descriptor or with another kind of program
		// gives null.
		byte[] data = descriptor == null ? null : descriptor.getFontFile2();
		if (data == null) {
			return null;
		}
		try {
			return TTFont.createFromBytes(data);
		} catch (TTException e) {
			// The checked TTException becomes unchecked, and the cause is kept.
			throw new IllegalArgumentException("invalid TrueType program in " + font.getFontName(), e); //$NON-NLS-1$
		}
	}

	private PDFontTrueTypeTools() {
	}
}
