package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.encoding.IdentityEncoding;

/**
 * A composite font with one descendant CID font. Codes are two bytes (Identity-H/V and the
 * other predefined CMaps in use).
 */
public class PDFontType0 extends PDFont {

	/**
	 * Wraps the font dictionary as given; the subtype is checked against cosGetExpectedSubtype.
	 */
	protected PDFontType0(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Type0;
	}

	@Override
	protected Encoding getBuiltinEncoding() {
		return new IdentityEncoding(Encoding.CN_Identity_H);
	}

	@Override
	public int getCodeSize() {
		return 2;
	}

	/**
	 * @return the descendant CID font, <code>null</code> if there is none
	 */
	public PDFontCID getDescendantFont() {
		COSArray array = cosGetField(DK_DescendantFonts).asArray();
		if (array == null || array.size() == 0) {
			return null;
		}
		// Only the first descendant counts; a descendant that is not a CID font gives null, as if
		// there were none.
		PDFont font = PDFont.META.createFromCos(array.get(0));
		return font instanceof PDFontCID ? (PDFontCID) font : null;
	}

	@Override
	public Encoding getEncoding() {
		Encoding encoding = super.getEncoding();
		// The fallback keeps codes two bytes wide, so the encoding always agrees with getCodeSize.
		if (encoding == null || encoding.getCodeSize() != 2) {
			// an embedded CMap stream or another predefined CMap: treated as two byte codes
			COSObject cos = cosGetField(DK_Encoding);
			// A name under /Encoding is kept as the encoding name; a stream or a missing entry
			// gives Identity-H.
			return new IdentityEncoding(cos.asName() != null ? cos.asName()
					: Encoding.CN_Identity_H);
		}
		return encoding;
	}

	@Override
	public PDFontDescriptor getFontDescriptor() {
		PDFontCID descendant = getDescendantFont();
		return descendant == null ? null : descendant.getFontDescriptor();
	}

	@Override
	public float getGlyphWidthEncoded(int code) {
		PDFontCID descendant = getDescendantFont();
		// Without a descendant every code counts 1000 units wide.
		return descendant == null ? 1000f : descendant.getGlyphWidthCID(code);
	}

	@Override
	public boolean isEmbedded() {
		PDFontCID descendant = getDescendantFont();
		return descendant != null && descendant.isEmbedded();
	}
}
