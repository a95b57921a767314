/*
 * Header section of a table: its rows go to the table tag's header list, which is laid out when
 * this tag closes and on overflow replays.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTHEAD extends PDLHtmlTagSegment {

	public PDLHtmlTagTHEAD(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		// Binds to the table model's body segment, the same segment a TBODY uses.
		super(pdlParser, parent, htmlTag,
				((Table) parent.getHtmlElement()).getBody());
	}

	@Override
	protected void addRow(PDLTableRow row) throws PDLParseException {
		getParentTable().addHeaderRow(row);
	}

}
