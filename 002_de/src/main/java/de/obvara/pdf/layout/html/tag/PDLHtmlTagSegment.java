/*
 * Base for the table section tags. Each subclass decides in addRow which list of the enclosing
 * table tag a row goes to. The section's element, cast to TableSegment, is reported as the parent
 * for table rows.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.pdf.layout.html.model.HtmlElement;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.TableSegment;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public abstract class PDLHtmlTagSegment extends PDLHtmlTag {

	public PDLHtmlTagSegment(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag, HtmlElement htmlElement) {
		super(pdlParser, parent, htmlTag, htmlElement);
	}

	protected abstract void addRow(PDLTableRow row) throws PDLParseException;

	/**
	 * Walks up the parent chain and returns the nearest enclosing table tag, or null if the top is
	 * reached without finding one.
	 */
	protected PDLHtmlTagTABLE getParentTable() {
		IHtmlTagImpl ascend = getParent();
		while (ascend != null) {
			if (ascend instanceof PDLHtmlTagTABLE) {
				return (PDLHtmlTagTABLE) ascend;
			}
			ascend = ascend.getParent();
		}
		return null;
	}

	/**
	 * The element given to the constructor must be a TableSegment, otherwise this cast throws
	 * ClassCastException.
	 */
	public TableSegment getSegment() {
		return (TableSegment) getHtmlElement();
	}

	@Override
	public TableSegment getTableRowParent() {
		return getSegment();
	}

}
