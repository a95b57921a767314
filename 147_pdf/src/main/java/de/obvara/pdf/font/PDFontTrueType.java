package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.encoding.WinAnsiEncoding;

/**
 * A simple TrueType font.
 */
public class PDFontTrueType extends PDFont {

	protected PDFontTrueType(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_TrueType;
	}

	@Override
	protected Encoding getBuiltinEncoding() {
		PDFontDescriptor descriptor = getFontDescriptor();
		// Only a symbolic TrueType font uses the name-based rule (Symbol, ZapfDingbats, else
		// Standard). A nonsymbolic font, or one without a descriptor, uses WinAnsi.
		if (descriptor != null && descriptor.getFlags().isSymbolic()) {
			return super.getBuiltinEncoding();
		}
		return WinAnsiEncoding.UNIQUE;
	}
}
