/*
 * Lowers and shrinks subscript text and tells the parser how much extra height to reserve for it.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

public class PDLHtmlTagSUB extends PDLHtmlTag {

	protected PDLHtmlTagSUB(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat textFormat = super.startedCustomizeTextFormat(pad);
		if (pad.getTextFormat() == textFormat) {
			textFormat = textFormat.copy();
		}
		// The descent is given per 1000 units of font size. For a descent of -200 at size 12 the
		// shift is -200 / 1000 * 12 = -2.4.
		textFormat.setMoveY(textFormat.getFont().getFontDescriptor()
				.getDescent()
				/ 1000f * textFormat.getFontSize());
		// Shrinks the text to three quarters, so size 12 becomes 9.
		textFormat.setFontSize(textFormat.getFontSize() * 0.75f);
		// This uses the already reduced size and flips the sign: with descent -200 and size 9 the
		// filler height is -200 / 1000 * 9 * -1 = 1.8.
		float height = textFormat.getFont().getFontDescriptor().getDescent()
				/ 1000f * textFormat.getFontSize() * -1f;
		getPDEParser().setFillerHeight(height);
		return textFormat;
	}

}
