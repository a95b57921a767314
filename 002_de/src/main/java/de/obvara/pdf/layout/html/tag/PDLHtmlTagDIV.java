/*
 * A generic container tag that shares its parent's element and keeps every layout behavior of the
 * base tag.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagDIV extends PDLHtmlTag {

	protected PDLHtmlTagDIV(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, parent.getHtmlElement());
	}

}
