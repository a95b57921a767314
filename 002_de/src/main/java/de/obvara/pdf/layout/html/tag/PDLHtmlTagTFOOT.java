/*
 * Footer section of a table: it works on the table model's footer segment and passes each row to
 * the table tag's footer list, which is laid out when the table ends.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTFOOT extends PDLHtmlTagSegment {

	public PDLHtmlTagTFOOT(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		// The parent's HTML element must be a Table, otherwise the cast throws.
		super(pdlParser, parent, htmlTag,
				((Table) parent.getHtmlElement()).getFooter());
	}

	@Override
	protected void addRow(PDLTableRow row) throws PDLParseException {
		getParentTable().addFooterRow(row);
	}

}
