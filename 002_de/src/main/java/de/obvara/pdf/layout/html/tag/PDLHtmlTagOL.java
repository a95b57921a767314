/*
 * Ordered list tag that labels each item with its position in the list, such as "1.", "2.", "3.".
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagOL extends PDLHtmlTagList {

	/**
	 * Starts at 0 and is incremented before use, so the first label is "1.". Each list tag keeps
	 * its own count.
	 */
	private int current = 0;

	public PDLHtmlTagOL(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag);
	}

	@Override
	protected String getListItemDescription() {
		current = current + 1;
		return String.valueOf(current) + ".";
	}

}
