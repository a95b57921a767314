/*
 * Raises and shrinks superscript text by changing the text format prepared at start, copying it
 * first if it is the pad's own object.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

public class PDLHtmlTagSUP extends PDLHtmlTag {

	protected PDLHtmlTagSUP(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat textFormat = super.startedCustomizeTextFormat(pad);
		if (pad.getTextFormat() == textFormat) {
			textFormat = textFormat.copy();
		}
		// The shift uses the size before scaling: at size 12, moveY becomes 6 and the text is then
		// set at 9.
		textFormat.setMoveY(textFormat.getFontSize() / 2f);
		textFormat.setFontSize(textFormat.getFontSize() * 0.75f);
		return textFormat;
	}

}
