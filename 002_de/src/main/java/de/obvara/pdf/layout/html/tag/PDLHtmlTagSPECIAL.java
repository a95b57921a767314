/*
 * When the tag closes, builds a special element sized from its width and height attributes, lays
 * it out on the active pad and has the parser check for overflow before the base end.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.element.PDLSpecial;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagSPECIAL extends PDLHtmlTag {

	protected PDLHtmlTagSPECIAL(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	public void ended() throws PDLParseException {
		PDLSpecial special = new PDLSpecial();
		String width = getHtmlTag().getAttribute("width");
		String height = getHtmlTag().getAttribute("height");
		// Both attributes must be present and whole numbers, otherwise parseInt throws
		// NumberFormatException.
		special.setWidth(Integer.parseInt(width));
		special.setHeight(Integer.parseInt(height));
		getActivePad().layoutElement(special);
		getPDEParser().checkOverflow();
		super.ended();
	}

}
