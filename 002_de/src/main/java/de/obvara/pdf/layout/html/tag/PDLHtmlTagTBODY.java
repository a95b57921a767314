/*
 * Body section of a table: it works on the table model's body segment and passes each row to the
 * enclosing table tag's addBodyRow.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTBODY extends PDLHtmlTagSegment {

	public PDLHtmlTagTBODY(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		// The parent's HTML element must be a Table, otherwise this cast throws
		// ClassCastException.
		super(pdlParser, parent, htmlTag,
				((Table) parent.getHtmlElement()).getBody());
	}

	@Override
	protected void addRow(PDLTableRow row) throws PDLParseException {
		getParentTable().addBodyRow(row);
	}

}
