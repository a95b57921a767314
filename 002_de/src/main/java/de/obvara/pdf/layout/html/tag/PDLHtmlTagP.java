/*
 * Paragraph tag that shares its parent's HTML element and only reports itself as a paragraph,
 * leaving all layout to the base tag.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagP extends PDLHtmlTag {

	protected PDLHtmlTagP(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected boolean isParagraph() {
		return true;
	}

}
