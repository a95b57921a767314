/*
 * Table row tag that copies the bgcolor, valign and align attributes onto the row model when the
 * row starts. A missing attribute is passed on as null to the model's define methods.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.TableRow;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagTR extends PDLHtmlTagTableRow {

	protected PDLHtmlTagTR(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag);
	}

	@Override
	protected void startedCustomizeRow(TableRow row) {
		row.defineBgColor(getHtmlTag().getAttribute("bgcolor"));
		row.defineVAlign(getHtmlTag().getAttribute("valign"));
		row.defineAlign(getHtmlTag().getAttribute("align"));
	}

}
