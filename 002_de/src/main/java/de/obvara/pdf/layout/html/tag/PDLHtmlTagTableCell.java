/*
 * Lays out one HTML table cell in a text pad of its own and hands the result to the enclosing row.
 * When the cell starts, its bgcolor, valign, align and style go into the TableCell model, and the
 * two customize hooks size the cell's layout box and set its alignment. When it ends,
 * createCellElements closes the pad, takes the content size from the laid-out bounding box, wraps
 * the pad's container in a PDLTableCell and adds it to the nearest PDLHtmlTagTR ancestor.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.layout.CBorderPolicy;
import de.obvara.pdf.layout.html.model.PDLTableCell;
import de.obvara.pdf.layout.html.model.TableCell;
import de.obvara.pdf.layout.html.model.TableRow;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.awt.geom.Rectangle2D;

public class PDLHtmlTagTableCell extends PDLHtmlTag {

	public PDLHtmlTagTableCell(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag target) {
		// A missing colspan counts as 1, and a non-numeric one makes Integer.parseInt throw
		// NumberFormatException. The parent's HTML element must be a TableRow, or the cast fails.
		super(
				handler,
				parent,
				target,
				new TableCell(
						(TableRow) parent.getHtmlElement(),
						target.getAttribute("colspan") == null ? 1 : Integer.parseInt(target
								.getAttribute("colspan"))));
	}

	protected void createCellElements() {
		// The pad is taken from the tag and cleared before it is closed, so the tag no longer
		// refers to a closed pad.
		IPDLTextPad localCellPad = getLocalPad();
		setLocalPad(null);
		localCellPad.close();
		Rectangle2D layoutBBox = localCellPad.getLayoutContainer().getBoundingBox();
		float layoutHeight = (float) layoutBBox.getHeight();
		getCell().setContentHeight(layoutHeight);
		// Height always comes from the layout. Width comes from it only when the first column has
		// no defined width; otherwise the fixed column width stands.
		if (!getCell().getFirstColumn().isHorizontalExtensionValueDefined()) {
			float layoutWidth = (float) layoutBBox.getWidth();
			getCell().setContentWidth(layoutWidth);
		}
		PDLTableCell pdeCell = new PDLTableCell(getCell(), localCellPad
				.getLayoutContainer());
		// The cell must sit somewhere under a PDLHtmlTagTR, because getParentRow returns null when
		// there is none.
		getParentRow().addCell(pdeCell);
		getCell().setDescent(getPDEParser().getLineDescent());
	}

	@Override
	public void ended() throws PDLParseException {
		// The cell is built before resetCurrentAscentDescent, because createCellElements reads the
		// parser's current line descent.
		createCellElements();
		setAfterTextLine(false);
		getPDEParser().resetCurrentAscentDescent();
		super.ended();
	}

	protected TableCell getCell() {
		return (TableCell) getHtmlElement();
	}

	/**
	 * Walks past any tags in between to the nearest row tag.
	 */
	protected PDLHtmlTagTR getParentRow() {
		IHtmlTagImpl parent = getParent();
		while (parent != null) {
			if (parent instanceof PDLHtmlTagTR) {
				return (PDLHtmlTagTR) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	@Override
	protected boolean isBreak() {
		return false;
	}

	@Override
	protected boolean isCreateNewPad() {
		return true;
	}

	@Override
	public void started() throws PDLParseException {
		// All model attributes are defined before the superclass start runs.
		setAfterTextLine(false);
		getPDEParser().setParagraphFound(true);
		getPDEParser().resetCurrentAscentDescent();
		String value = getHtmlTag().getAttribute("bgcolor");
		getCell().defineBgColor(value);
		value = getHtmlTag().getAttribute("valign");
		getCell().defineVAlign(value);
		value = getHtmlTag().getAttribute("align");
		getCell().defineAlign(value);
		getCell().defineStyle(getStyle());
		super.started();
	}

	@Override
	protected PDLLayouter startedCustomizeLayouter(IPDLTextPad pad) {
		// The layout width is the column width minus padding and borders, floored at 0. For
		// example, width 100 with 12 non-content gives 88, and width 8 with 12 gives 0. Height
		// stays 0 unless the cell has a defined vertical extent.
		float widthPadding = getCell().getNonContentWidth();
		float layoutWidth = Math.max(
				getCell().getColumnWidth() - widthPadding, 0);
		float layoutHeight = 0;
		if (getCell().isVerticalExtensionValueDefined()) {
			layoutHeight = Math.max(getCell().getContentHeight(), 0);
		}
		Rectangle2D.Float bbox = new Rectangle2D.Float(0, 0, layoutWidth,
				layoutHeight);
		PDLLayouter layouter = new PDLLayouter(bbox);
		// A defined column width fixes the horizontal border, and an undefined one lets it grow
		// with the content. The vertical border follows the cell's own height the same way.
		if (getCell().getFirstColumn().isHorizontalExtensionValueDefined()) {
			layouter.setPrimaryBorderPolicy(CBorderPolicy.FIX);
		} else {
			layouter.setPrimaryBorderPolicy(CBorderPolicy.GROW);
		}
		if (getCell().isVerticalExtensionValueDefined()) {
			layouter.setSecondaryBorderPolicy(CBorderPolicy.FIX);
		} else {
			layouter.setSecondaryBorderPolicy(CBorderPolicy.GROW);
		}
		return layouter;
	}

	@Override
	protected PDLParagraphFormat startedCustomizeParagraphFormat(IPDLTextPad pad) {
		// The pad's format is copied, so the cell alignment does not change the format shared
		// through the pad.
		PDLParagraphFormat format = pad.getParagraphFormat().copy();
		format.setHAlignment(getCell().getHAlignment());
		format.setVAlignment(getCell().getVAlignment());
		return format;
	}

}
