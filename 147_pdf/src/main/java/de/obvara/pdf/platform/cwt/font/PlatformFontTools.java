package de.obvara.pdf.platform.cwt.font;

import java.io.IOException;

import de.obvara.cwt.font.FontMapper;
import de.obvara.cwt.font.IFont;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTrueType;
import de.obvara.pdf.font.PDFontType1;

/**
 * Platform fonts for PDF fonts.
 */
public class PlatformFontTools {

	/**
	 * Embed the program of the platform font matching <code>font</code>. A Type 1 font becomes
	 * a TrueType font with the platform font's program (an OpenType program with CFF outlines
	 * is embedded as /FontFile3); the encoding is kept.
	 *
	 * @throws IOException if there is no matching platform font or its program can't be read
	 */
	public static void embedFontFile(PDFont font) throws IOException {
		// An embedded font is left as it is, and no platform lookup is done.
		if (font.isEmbedded()) {
			return;
		}
		if (!(font instanceof PDFontTrueType) && !(font instanceof PDFontType1)) {
			throw new IOException("can't embed a font of type " + font.getFontType()); //$NON-NLS-1$
		}
		IFont platformFont = lookupPlatformFont(font);
		if (platformFont == null) {
			throw new IOException("no platform font for " + font.getFontName()); //$NON-NLS-1$
		}
		// The program is read and parsed before the font is changed, so a failure leaves the font
		// untouched.
		TrueTypeFontData data = new TrueTypeFontData(
				FontConverterCwt2Pdf.readFontProgram(platformFont));
		// The subtype is changed in place, so a Type 1 font becomes TrueType and keeps its
		// encoding.
		font.cosSetField(PDFont.DK_Subtype, PDFont.CN_Subtype_TrueType);
		String name = data.getPostScriptName();
		// When the program has no PostScript name, the existing BaseFont stays.
		if (name != null) {
			font.setBaseFont(name);
		}
		data.applyTo(font, font.getEncoding(), true);
	}

	/**
	 * @return the platform font for <code>font</code>, <code>null</code> if there is none
	 */
	public static IFont lookupPlatformFont(PDFont font) {
		String name = font.getFontNameNormalized();
		if (name == null) {
			return null;
		}
		return FontMapper.get().lookupFont(name);
	}

	private PlatformFontTools() {
	}
}
