package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * A Type 3 font: glyphs are content streams. Widths are scaled by the /FontMatrix to glyph
 * space.
 */
public class PDFontType3 extends PDFont {

	public static final COSName DK_FontMatrix = COSName.constant("FontMatrix"); //$NON-NLS-1$

	public static final COSName DK_CharProcs = COSName.constant("CharProcs"); //$NON-NLS-1$

	protected PDFontType3(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Type3;
	}

	@Override
	public float getGlyphWidthEncoded(int code) {
		float width = super.getGlyphWidthEncoded(code);
		COSArray matrix = cosGetField(DK_FontMatrix).asArray();
		if (matrix != null && matrix.size() > 0 && matrix.get(0) instanceof COSNumber) {
			// /FontMatrix element 0 scales glyph space to text space; times 1000 gives thousandths
			// of text space. Width 500 with [0.01 ...] gives 5000.
			return width * ((COSNumber) matrix.get(0)).floatValue() * 1000f;
		}
		// Without a usable matrix the width is left unscaled.
		return width;
	}
}
