package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * A CID font, the descendant of a composite (Type 0) font. Widths come from /W and /DW.
 */
public class PDFontCID extends PDFont {

	public static final COSName DK_W = COSName.constant("W"); //$NON-NLS-1$

	public static final COSName DK_DW = COSName.constant("DW"); //$NON-NLS-1$

	public static final COSName DK_CIDSystemInfo = COSName.constant("CIDSystemInfo"); //$NON-NLS-1$

	public static final COSName DK_CIDToGIDMap = COSName.constant("CIDToGIDMap"); //$NON-NLS-1$

	protected PDFontCID(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		// MetaClass maps both CIDFontType0 and CIDFontType2 to this class. CIDFontType2 is only
		// the expected default.
		return CN_Subtype_CIDFontType2;
	}

	/**
	 * @param cid a character id
	 * @return the width for <code>cid</code> in glyph space
	 */
	public float getGlyphWidthCID(int cid) {
		COSArray w = cosGetField(DK_W).asArray();
		if (w != null) {
			int i = 0;
			// /W holds either "c [w1 w2 ...]" or "cfirst clast w". Example: [10 [500 600] 20 30
			// 700] gives 600 for CID 11 and 700 for CID 25. Other CIDs get /DW.
			while (i + 1 < w.size()) {
				COSObject first = w.get(i);
				COSObject second = w.get(i + 1);
				if (!(first instanceof COSNumber)) {
					break;
				}
				int start = ((COSNumber) first).intValue();
				if (second.asArray() != null) {
					COSArray widths = second.asArray();
					if (cid >= start && cid < start + widths.size()
							&& widths.get(cid - start) instanceof COSNumber) {
						return ((COSNumber) widths.get(cid - start)).floatValue();
					}
					i += 2;
				} else {
					// A range without its width ends the scan.
					if (i + 2 >= w.size()) {
						break;
					}
					int end = ((COSNumber) second).intValue();
					if (cid >= start && cid <= end && w.get(i + 2) instanceof COSNumber) {
						return ((COSNumber) w.get(i + 2)).floatValue();
					}
					i += 3;
				}
			}
		}
		// 1000 when /DW is missing.
		return getFieldFloat(DK_DW, 1000f);
	}

	@Override
	public float getGlyphWidthEncoded(int code) {
		// The character code is used as the CID directly.
		return getGlyphWidthCID(code);
	}
}
