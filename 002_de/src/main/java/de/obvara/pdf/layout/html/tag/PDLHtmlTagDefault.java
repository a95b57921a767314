/*
 * Stands in for any tag without its own handler: it shares the parent's element and answers false
 * to every layout flag, so such a tag adds no block, break, paragraph or new pad.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

/**
 * Fallback handler for unimplemented or unknown tags.
 * 
 */
public class PDLHtmlTagDefault extends PDLHtmlTag {

	protected PDLHtmlTagDefault(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, parent.getHtmlElement());
	}

	@Override
	protected boolean isBlock() {
		return false;
	}

	@Override
	protected boolean isBreak() {
		return false;
	}

	@Override
	protected boolean isCreateNewPad() {
		return false;
	}

	@Override
	protected boolean isForcedBreak() {
		return false;
	}

	@Override
	protected boolean isParagraph() {
		return false;
	}

}
