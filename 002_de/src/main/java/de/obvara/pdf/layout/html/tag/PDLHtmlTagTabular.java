/*
 * Abstract base for table tags. Starting a table lays out a PDLTableStart on the active pad and
 * stores it there as the "tablestart" attribute. Each row is then laid out through layoutRow and
 * recorded in that start, and ending the table lays out the start's end element. replayOverflow
 * repeats the start on the active pad so the table can continue after an overflow. Subclasses hook
 * in through basicEnded, basicReplayOverflow and startedCustomizeTable.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.PDLTableStart;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.model.TableSegment;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class PDLHtmlTagTabular extends PDLHtmlTag {

	protected PDLHtmlTagTabular(PDLHtmlHandler handler,
			PDLHtmlTag parent, IHtmlTag target) {
		super(handler, parent, target, new Table(parent.getHtmlElement()));
	}

	/**
	 * Body rows are laid out as soon as they arrive.
	 */
	protected void addBodyRow(PDLTableRow pdeRow) throws PDLParseException {
		layoutRow(pdeRow);
	}

	protected void basicEnded() throws PDLParseException {
	}

	protected void basicReplayOverflow(List annotatables) throws PDLParseException {
	}

	@Override
	public void ended() throws PDLParseException {
		basicEnded();
		PDLTableStart pdeStart = (PDLTableStart) getActivePad().getAttribute(
				"tablestart");
		getActivePad().layoutElement(pdeStart.getEnd());
		endCurrentLine(false);
		setAfterTextLine(false);
		getPDEParser().resetCurrentAscentDescent();
		super.ended();
	}

	protected Table getTable() {
		return (Table) getHtmlElement();
	}

	/**
	 * Get the segment new table rows belong to.
	 * 
	 * @return the table body
	 */
	@Override
	public TableSegment getTableRowParent() {
		return getTable().getBody();
	}

	@Override
	protected boolean isBreak() {
		return true;
	}

	/**
	 * "tablestart" is read after checkOverflow. If an overflow replayed the table on another pad,
	 * the row goes into that pad's start. What is recorded is pdeRow.getLowMost(), not the row
	 * itself.
	 */
	protected void layoutRow(PDLTableRow pdeRow)
			throws PDLParseException {
		getActivePad().layoutElement(pdeRow);
		getPDEParser().checkOverflow();
		endCurrentLine(false);
		PDLTableStart pdeStart = (PDLTableStart) getActivePad().getAttribute(
				"tablestart");
		pdeStart.addRow(pdeRow.getLowMost());
	}

	protected void layoutRows(List pdeRows) throws PDLParseException {
		for (Iterator i = pdeRows.iterator(); i.hasNext();) {
			PDLTableRow pdeRow = (PDLTableRow) i.next();
			layoutRow(pdeRow);
		}
	}

	/**
	 * A new start replaces any earlier "tablestart" attribute on the active pad before subclasses
	 * replay the pending rows.
	 */
	@Override
	public void replayOverflow(List pdeRows) throws PDLParseException {
		PDLTableStart pdeStart = new PDLTableStart(getTable());
		getActivePad().setAttribute("tablestart", pdeStart);
		getActivePad().layoutElement(pdeStart);
		endCurrentLine(false);
		basicReplayOverflow(pdeRows);
		super.replayOverflow(pdeRows);
	}

	@Override
	public void started() throws PDLParseException {
		// Directly after a text line, the table moves up by the line descent, less 2. For example,
		// descent 5 gives a top margin of -3.
		if (isAfterTextLine()) {
			getTable().setTopMargin(-getPDEParser().getLineDescent() + 2);
		}
		getPDEParser().resetCurrentAscentDescent();
		super.started();
		startedCustomizeTable(getTable());
		PDLTableStart pdeStart = new PDLTableStart(getTable());
		getActivePad().setAttribute("tablestart", pdeStart);
		getActivePad().layoutElement(pdeStart);
		endCurrentLine(false);
	}

	protected void startedCustomizeTable(Table table) {
	}
}
