package de.obvara.pdf.fixes;

import java.io.IOException;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.parser.PDFBoxConverter;

/**
 * Fills the /Widths of a simple font from its (embedded) font program.
 */
public final class PDFixFontMetrics {

	private PDFixFontMetrics() {
	}

	/**
	 * Set /FirstChar min, /LastChar max and the widths of these codes as the
	 * font program gives them. Composite (Type0) fonts keep their widths.
	 */
	public static void fillWidths(PDFont font, int min, int max)
			throws IOException {
		// An empty range or a Type0 font returns without changing the font.
		if (max < min || PDFont.CN_Subtype_Type0.equals(font.cosGetSubtype())) {
			return;
		}
		org.apache.pdfbox.cos.COSBase base = PDFBoxConverter.toPDFBox(font
				.cosGetDict());
		org.apache.pdfbox.pdmodel.font.PDFont engineFont = org.apache.pdfbox.pdmodel.font.PDFontFactory
				.createFont((org.apache.pdfbox.cos.COSDictionary) base);
		// There is one width per code: min 32 and max 126 give 95 entries.
		float[] widths = new float[max - min + 1];
		for (int code = min; code <= max; code++) {
			// The index is the code minus min, so widths[0] belongs to code min.
			widths[code - min] = engineFont.getWidthFromFont(code);
		}
		font.setWidths(min, widths);
	}
}
