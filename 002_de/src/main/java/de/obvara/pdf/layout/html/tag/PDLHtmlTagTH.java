/*
 * Header cell with no behaviour beyond the shared table cell tag; it does not read a width
 * attribute itself.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagTH extends PDLHtmlTagTableCell {

	protected PDLHtmlTagTH(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag);
	}

}
