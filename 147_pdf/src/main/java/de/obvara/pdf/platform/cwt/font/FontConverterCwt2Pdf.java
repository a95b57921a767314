package de.obvara.pdf.platform.cwt.font;

import java.io.IOException;
import java.io.InputStream;

import de.obvara.cwt.font.IFont;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.encoding.WinAnsiEncoding;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.tools.stream.StreamTools;

/**
 * Makes a simple TrueType PDF font (WinAnsiEncoding) from a platform font; the font program
 * is embedded unless told otherwise.
 */
public class FontConverterCwt2Pdf {

	/**
	 * @return the font program bytes of <code>font</code>
	 */
	public static byte[] readFontProgram(IFont font) throws IOException {
		// Either a missing program or a missing locator means the bytes can't be read, and both
		// are reported as an IOException.
		if (font.getFontProgram() == null || font.getFontProgram().getLocator() == null) {
			throw new IOException("font " + font.getFontName() + " has no program"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		InputStream is = font.getFontProgram().getLocator().getInputStream();
		// The stream is closed in finally, so it is also closed when reading fails.
		try {
			return StreamTools.toByteArray(is);
		} finally {
			StreamTools.close(is);
		}
	}

	/**
	 * This is read when the PDF font is made, so changing it after the first getPdFont has no
	 * effect on the cached font.
	 */
	private boolean embed = true;

	private final IFont font;

	private PDFont pdFont;

	public FontConverterCwt2Pdf(IFont font) {
		this.font = font;
	}

	protected PDFont createPdFont() throws FontFactoryException {
		if (font == null) {
			throw new FontFactoryException("font not found"); //$NON-NLS-1$
		}
		try {
			TrueTypeFontData data = new TrueTypeFontData(readFontProgram(font));
			COSDictionary dict = COSDictionary.create();
			dict.put(PDFont.DK_Type, PDFont.CN_Type_Font);
			dict.put(PDFont.DK_Subtype, PDFont.CN_Subtype_TrueType);
			PDFont result = PDFont.META.createFromCos(dict);
			String name = data.getPostScriptName();
			// The PostScript name from the program wins, and the platform's name is used only when
			// the program has none.
			result.setBaseFont(name == null ? font.getFontNamePostScript() : name);
			// This must be the same encoding that applyTo computes the widths for.
			result.setEncoding(WinAnsiEncoding.UNIQUE);
			data.applyTo(result, WinAnsiEncoding.UNIQUE, embed);
			return result;
		} catch (IOException | RuntimeException e) {
			throw new FontFactoryException("can't convert font " + font.getFontName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * @return the platform font
	 */
	public IFont getFont() {
		return font;
	}

	/**
	 * @return the PDF font (made once)
	 */
	public PDFont getPdFont() throws FontFactoryException {
		// A failed creation leaves pdFont null, so the next call tries again.
		if (pdFont == null) {
			pdFont = createPdFont();
		}
		return pdFont;
	}

	public boolean isEmbed() {
		return embed;
	}

	public void setEmbed(boolean embed) {
		this.embed = embed;
	}
}
