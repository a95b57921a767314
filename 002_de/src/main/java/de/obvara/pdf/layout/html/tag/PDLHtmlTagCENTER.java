/*
 * Centers the paragraphs inside the tag horizontally.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.layout.CAlignment;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;

public class PDLHtmlTagCENTER extends PDLHtmlTag {

	protected PDLHtmlTagCENTER(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, parent.getHtmlElement());
	}

	@Override
	protected PDLParagraphFormat startedCustomizeParagraphFormat(
			IPDLTextPad pad) {
		// Starts from a copy of the pad's current paragraph format rather than the superclass
		// result, so only the alignment changes and the pad's own format object is not modified.
		PDLParagraphFormat pdeParagraphFormat = pad.getParagraphFormat().copy();
		pdeParagraphFormat.setHAlignment(CAlignment.CENTER);
		return pdeParagraphFormat;
	}
}
