/*
 * Defines one table column from a col element: when started it takes the next column index from
 * its enclosing column group, fetches that column from the group's table and applies the width,
 * valign and align attributes to it.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.model.TableColumn;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

/**
 * A column definition for a table
 * 
 */
public class PDLHtmlTagCOL extends PDLHtmlTag {

	/**
	 * Stays -1 until started() assigns an index.
	 */
	private int index = -1;

	protected PDLHtmlTagCOL(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, parent.getHtmlElement());
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The parent must be a column group tag; any other parent makes the cast fail.
	 */
	protected int getNextIndex() {
		return ((PDLHtmlTagCOLGROUP) getParent()).getNextIndex();
	}

	protected Table getTable() {
		return ((PDLHtmlTagCOLGROUP) getParent()).getTable();
	}

	public boolean isSimpleTag() {
		return true;
	}

	/**
	 * @param index
	 *            The index to set.
	 */
	protected void setIndex(int index) {
		this.index = index;
	}

	public void started() throws PDLParseException {
		setIndex(getNextIndex());
		TableColumn htmlTableCell = getTable().getColumn(getIndex());
		htmlTableCell.defineWidth(getHtmlTag().getAttribute("width"));
		htmlTableCell.defineVAlign(getHtmlTag().getAttribute("valign"));
		htmlTableCell.defineAlign(getHtmlTag().getAttribute("align"));
		super.started();
	}
}
