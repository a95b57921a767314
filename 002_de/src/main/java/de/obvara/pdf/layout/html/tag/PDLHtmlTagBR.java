/*
 * A line break tag that shares its parent's element and only reports a forced break; every other
 * behavior is inherited.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagBR extends PDLHtmlTag {

	protected PDLHtmlTagBR(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, parent.getHtmlElement());
	}

	@Override
	protected boolean isForcedBreak() {
		return true;
	}
}
