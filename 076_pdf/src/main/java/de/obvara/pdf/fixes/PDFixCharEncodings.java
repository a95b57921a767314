/*
 * Repairs character encodings for the fonts listed in the "fonts" attribute. Nonsymbolic fonts get
 * WinAnsiEncoding unless they already use WinAnsiEncoding or MacRomanEncoding. Symbolic fonts lose
 * their Encoding entry. Their TrueType program also loses every cmap subtable except platform 1,
 * encoding 0, and is then written back as FontFile2.
 */
package de.obvara.pdf.fixes;

import de.obvara.cwt.font.truetype.TTCMap;
import de.obvara.cwt.font.truetype.TTCharacterToGlyphIndexMapping;
import de.obvara.cwt.font.truetype.TTException;
import de.obvara.cwt.font.truetype.TTFont;
import de.obvara.cwt.font.truetype.TTFontSerializer;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.PDFontTrueTypeTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the default handler for the operation calling a general error
 * handler about damaged character encodings.
 * 
 * 
 */
public class PDFixCharEncodings extends PDDocFix {

	public static String ATTR_FONTS = "fonts";

	/**
	 * Creates a new {@link PDFixCharEncodings}.
	 * 
	 */
	public PDFixCharEncodings(Object owner, PDDocument doc) {
		super(owner, doc);
	}


	@Override
	protected String process() {
		String result = Fix.FIXED;
		// The caller must set this attribute before perform; if it is absent, the fix reports
		// FAILED and changes nothing.
		List fonts = (List) getAttribute(ATTR_FONTS);
		if (fonts == null) {
			return Fix.FAILED;
		}

		Iterator iter = fonts.iterator();
		while (iter.hasNext()) {
			PDFont pdFont = (PDFont) iter.next();
			String encoding = pdFont.cosGetField(PDFont.DK_Encoding)
					.stringValue();
			if (pdFont.getFontDescriptor().getFlags().isNonsymbolic()) {
				// Any other named value, such as StandardEncoding, is replaced with
				// WinAnsiEncoding.
				if (encoding.equals("null")
						|| !(encoding.equals("WinAnsiEncoding") || encoding
								.equals("MacRomanEncoding"))) {
					// replace with WinANsiEncoding
					pdFont.setEncoding(Encoding
							.createNamed(Encoding.CN_WinAnsiEncoding));
				}

			} else {

				// The entry is overwritten with a COS null object rather than removed from the
				// dictionary.
				if (!encoding.equals("null")) {
					// remove /Encoding entry
					pdFont.cosSetField(PDFont.DK_Encoding, COSNull.create());
				}
				// check the cmap in the TTFont
				TTFont ttFont = PDFontTrueTypeTools.getTTFont(pdFont);
				try {
					// remove the cmaps from the font program
					TTCharacterToGlyphIndexMapping cmapTable = ttFont
							.getCharacterToGlyphIndexMapping();
					if (cmapTable != null) {
						boolean changes = false;
						// For example, subtables (3,1) and (1,0) leave only (1,0), and changes
						// becomes true.
						for (TTCMap cmap : cmapTable.getCMaps()) {
							if (cmap.getPlatformId() == 1
									&& cmap.getEncodingId() == 0) {
								continue;
							}
							cmapTable.removeCMap(cmap);
							changes = true;
						}
						// The font program is serialized again only when a subtable was removed,
						// so untouched fonts keep their original bytes.
						if (changes) {
							ttFont.put(cmapTable);
							// store modified font program
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							try {
								TTFontSerializer ttSerializer = new TTFontSerializer();
								ttSerializer.write(bos, ttFont);
								pdFont.getFontDescriptor().setFontFile2(
										bos.toByteArray());
							} finally {
								bos.close();
							}
						}
					}
				} catch (IOException e) {
					// A read or write error marks the whole fix FAILED, but the loop still goes on
					// with the remaining fonts.
					result = Fix.FAILED;
				} catch (TTException e) {
					result = Fix.FAILED;
				}
			}
		}
		return result;
	}
}
