package de.obvara.pdf.platform.cwt.font;

import java.util.HashMap;
import java.util.Map;

import de.obvara.cwt.font.FontStyle;
import de.obvara.cwt.font.FontTools;
import de.obvara.cwt.font.IFont;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;

/**
 * Makes fonts for queries: the standard fonts for their families (Helvetica/Arial, Times,
 * Courier, Symbol, ZapfDingbats), platform fonts (TrueType, embedded if "embedNew") for other
 * names. A font is made once per query.
 */
public class StandardFontFactory implements IFontFactory {

	private boolean embedNew;

	/**
	 * The cache is keyed by font name, style and embedNew, and only fonts made without error are
	 * stored.
	 */
	private final Map<String, PDFont> fonts = new HashMap<String, PDFont>();

	public StandardFontFactory() {
		super();
	}

	/**
	 * This is synchronized because the HashMap cache is not thread safe.
	 */
	@Override
	public synchronized PDFont getFont(FontQuery query) throws FontFactoryException {
		// A null name or style becomes the text "null" in the key. Because embedNew is part of the
		// key, toggling it makes new fonts instead of returning ones made with the old setting.
		String key = query.getFontName() + "|" + query.getFontStyle() + "|" + embedNew; //$NON-NLS-1$ //$NON-NLS-2$
		PDFont font = fonts.get(key);
		if (font == null) {
			font = createFont(query);
			fonts.put(key, font);
		}
		return font;
	}

	protected PDFont createFont(FontQuery query) throws FontFactoryException {
		String family = query.getFontFamilyName();
		// A query without a family falls back to Helvetica.
		if (family == null) {
			family = PDFontType1.FONT_Helvetica;
		}
		String standard = getStandardFontName(family, query.isBold(), query.isItalic());
		if (standard != null) {
			// Standard fonts are never embedded; embedNew affects platform fonts only.
			return PDFontType1.createNew(standard);
		}
		IFont platformFont = FontTools.lookupFont(new de.obvara.cwt.font.FontQuery(family,
				FontStyle.valueOf(query.isBold(), query.isItalic())));
		if (platformFont == null) {
			throw new FontFactoryException("font not found: " + query); //$NON-NLS-1$
		}
		FontConverterCwt2Pdf converter = new FontConverterCwt2Pdf(platformFont);
		converter.setEmbed(embedNew);
		return converter.getPdFont();
	}

	/**
	 * @return the standard font for the family and style, <code>null</code> if the family is
	 *         no standard one
	 */
	protected String getStandardFontName(String family, boolean bold, boolean italic) {
		// Case and spaces don't matter here: "Times New Roman" becomes "timesnewroman" and matches
		// the times prefix, and "Courier New" matches courier.
		String normalized = family.toLowerCase().replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (normalized.equals("helvetica") || normalized.equals("arial") //$NON-NLS-1$ //$NON-NLS-2$
				|| normalized.equals("sans-serif") || normalized.equals("sansserif")) { //$NON-NLS-1$ //$NON-NLS-2$
			return bold ? (italic ? PDFontType1.FONT_Helvetica_BoldOblique
					: PDFontType1.FONT_Helvetica_Bold) : (italic ? PDFontType1.FONT_Helvetica_Oblique
							: PDFontType1.FONT_Helvetica);
		}
		if (normalized.startsWith("times") || normalized.equals("serif")) { //$NON-NLS-1$ //$NON-NLS-2$
			return bold ? (italic ? PDFontType1.FONT_Times_BoldItalic : PDFontType1.FONT_Times_Bold)
					: (italic ? PDFontType1.FONT_Times_Italic : PDFontType1.FONT_Times_Roman);
		}
		if (normalized.startsWith("courier") || normalized.equals("monospace")) { //$NON-NLS-1$ //$NON-NLS-2$
			return bold ? (italic ? PDFontType1.FONT_Courier_BoldOblique
					: PDFontType1.FONT_Courier_Bold) : (italic ? PDFontType1.FONT_Courier_Oblique
							: PDFontType1.FONT_Courier);
		}
		// Symbol and ZapfDingbats have a single style, so bold and italic are ignored.
		if (normalized.equals("symbol")) { //$NON-NLS-1$
			return PDFontType1.FONT_Symbol;
		}
		if (normalized.equals("zapfdingbats")) { //$NON-NLS-1$
			return PDFontType1.FONT_ZapfDingbats;
		}
		return null;
	}

	public boolean isEmbedNew() {
		return embedNew;
	}

	public void setEmbedNew(boolean embedNew) {
		this.embedNew = embedNew;
	}
}
