/*
 * Unordered list whose items are marked with the Unicode bullet character U+2022.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagUL extends PDLHtmlTagList {

	public PDLHtmlTagUL(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag target) {
		super(handler, parent, target);
	}

	@Override
	protected String getListItemDescription() {
		return "\u2022";
	}

}
