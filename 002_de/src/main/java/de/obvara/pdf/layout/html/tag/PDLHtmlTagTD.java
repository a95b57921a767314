/*
 * Data cell that applies its width attribute to the cell's first column before the base start.
 * Without the attribute the column width is left as it is.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTD extends PDLHtmlTagTableCell {

	protected PDLHtmlTagTD(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag);
	}

	@Override
	public void started() throws PDLParseException {
		String width = getHtmlTag().getAttribute("width");
		if (width != null) {
			getCell().getFirstColumn().defineWidth(width);
		}
		super.started();
	}

}
