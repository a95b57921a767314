/*
 * Turns on strike-through for the text inside the tag by changing the text format the base tag
 * prepares at start.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

public class PDLHtmlTagSTRIKE extends PDLHtmlTag {

	protected PDLHtmlTagSTRIKE(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat textFormat = super.startedCustomizeTextFormat(pad);
		// If the base returned the pad's own format object, it is copied first, so setting strike
		// leaves the surrounding text's format unchanged.
		if (pad.getTextFormat() == textFormat) {
			textFormat = textFormat.copy();
		}
		textFormat.setStrike(true);
		return textFormat;
	}

}
