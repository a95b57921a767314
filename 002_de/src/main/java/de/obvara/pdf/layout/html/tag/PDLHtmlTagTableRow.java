/*
 * Abstract base for table-row tags. It creates a TableRow model under the parent's
 * getTableRowParent segment, plus a PDLTableRow that cell tags fill through addCell. When the row
 * ends, the cells are aligned and the row goes to the nearest segment tag, or straight to the
 * table as a body row if no segment lies before the table tag. pdeRowFragment holds the part of
 * the row still to be placed after a page overflow; it starts as the whole row.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.pdf.layout.html.model.PDLTableCell;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.PDLTableStart;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.model.TableRow;
import de.obvara.pdf.layout.html.model.TableSegment;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.util.List;

public abstract class PDLHtmlTagTableRow extends PDLHtmlTag {

	private PDLTableRow pdeRow;
	private PDLTableRow pdeRowFragment;

	protected PDLHtmlTagTableRow(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag target) {
		super(handler, parent, target, new TableRow(parent.getTableRowParent()));
		this.pdeRow = new PDLTableRow(getRow(), null);
		this.pdeRowFragment = pdeRow;
	}

	protected void addCell(PDLTableCell pdeCell) {
		getPdeRow().addCell(pdeCell);
	}

	protected void alignCells() {
		getPdeRow().alignCells();
	}

	@Override
	public void ended() throws PDLParseException {
		// Alignment must come first, because addBodyRow lays the row out at once.
		alignCells();
		PDLHtmlTagSegment segmentTag = getParentSegment();
		if (segmentTag == null) {
			getParentTable().addBodyRow(getPdeRow());
		} else {
			segmentTag.addRow(getPdeRow());
		}
		super.ended();
	}

	/**
	 * The search stops at the nearest table tag, so a row in a nested table never picks up a
	 * segment of an outer table.
	 */
	protected PDLHtmlTagSegment getParentSegment() {
		IHtmlTagImpl parent = getParent();
		while (parent != null) {
			if (parent instanceof PDLHtmlTagTabular) {
				break;
			}
			if (parent instanceof PDLHtmlTagSegment) {
				return (PDLHtmlTagSegment) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	protected PDLHtmlTagTabular getParentTable() {
		IHtmlTagImpl parent = getParent();
		while (parent != null) {
			if (parent instanceof PDLHtmlTagTabular) {
				return (PDLHtmlTagTabular) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * @return Returns the pdeRow.
	 */
	public PDLTableRow getPdeRow() {
		return pdeRow;
	}

	/**
	 * @return Returns the pdeRowFragment.
	 */
	protected PDLTableRow getPdeRowFragment() {
		return pdeRowFragment;
	}

	protected TableRow getRow() {
		return (TableRow) getHtmlElement();
	}

	/**
	 * Resolves the segment the same way ended() chooses where to deliver the row.
	 */
	protected TableSegment getSegment() {
		TableSegment segmentParent = null;
		PDLHtmlTagSegment segmentTag = getParentSegment();
		if (segmentTag == null) {
			segmentParent = getParentTable().getTable().getBody();
		} else {
			segmentParent = segmentTag.getSegment();
		}
		return segmentParent;
	}

	protected Table getTable() {
		return getRow().getSegment().getTable();
	}

	@Override
	public void handleOverflow(List annotatables) throws PDLParseException {
		PDLTableStart pdeStart = (PDLTableStart) getActivePad().getAttribute(
				"tablestart");
		if (getPdeRowFragment().getUpper() != null) {
			pdeStart.addRow(getPdeRowFragment().getUpper());
			setPdeRowFragment(getPdeRowFragment().getLower());
		}
		getActivePad().layoutElement(pdeStart.getEnd());
		super.handleOverflow(annotatables);
	}

	/**
	 * @param pdeRowFragment
	 *            The pdeRowFragment to set.
	 */
	protected void setPdeRowFragment(PDLTableRow pdeRowFragment) {
		this.pdeRowFragment = pdeRowFragment;
	}

	@Override
	public void started() throws PDLParseException {
		// Subclasses adjust the row model before the superclass start runs.
		startedCustomizeRow(getRow());
		super.started();
	}

	protected void startedCustomizeRow(TableRow row) {
	}

}
