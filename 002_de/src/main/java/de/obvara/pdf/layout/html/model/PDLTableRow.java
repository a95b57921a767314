/*
 * Lays out and draws one table row, whose component is a LayoutContainer of PDLTableCell children
 * placed left to right. alignCells gives every cell an alignment box as tall as the tallest cell
 * content. Each render pass walks the cells with an x-offset that starts after the table's left
 * margin, border and padding, and grows by each cell's width. splitVertical stores its two pieces
 * in this row's upper and lower fields, and getUpMost and getLowMost follow those fields
 * recursively until they reach null.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.layout.Aligner;
import de.obvara.layout.CAxis;
import de.obvara.layout.CBorderPolicy;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.layout.ILayoutVisitor;
import de.obvara.layout.LayoutContainer;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLElement;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class PDLTableRow extends PDLTableElement {
	/**
	 * Both links are null until splitVertical assigns the pieces created from this row.
	 */
	private PDLTableRow upper = null;
	private PDLTableRow lower = null;

	public PDLTableRow(TableRow row, ILayoutComponent component) {
		super(row);
		// A missing component is replaced by an empty container, so getCells and getContainer
		// always have something to delegate to.
		if (component == null) {
			component = new LayoutContainer();
		}
		setComponent(component);
	}

	public void addCell(PDLTableCell cell) {
		getCells().add(cell);
	}

	/**
	 * Two passes: the first finds the largest content height among the cell children, ignoring
	 * other child types; for example, contents of 20 and 35 give a box 35 high. The second pass
	 * aligns each cell vertically by its valign with a fixed border policy and then moves it to
	 * the row's minimum y.
	 */
	public void alignCells() {
		Rectangle2D.Double alignBox = new Rectangle2D.Double();
		ILayoutComponent[] cells = getCells().children();
		for (int i = 0; i < cells.length; i++) {
			ILayoutComponent cell = cells[i];
			if (cell instanceof PDLTableCell) {
				PDLTableCell tbl = (PDLTableCell) cell;
				if (tbl.getContentHeight() > alignBox.height) {
					alignBox.height = tbl.getContentHeight();
				}
			}
		}
		for (int i = 0; i < cells.length; i++) {
			ILayoutComponent cell = cells[i];
			if (cell instanceof PDLTableCell) {
				PDLTableCell tc = (PDLTableCell) cell;
				Aligner aligner = tc.createAligner(alignBox);
				aligner.setAxis(CAxis.VERTICAL);
				aligner.setBorderPolicy(CBorderPolicy.FIX);
				aligner.setAlignment(tc.getTableCell().getVAlignment());
				aligner.align();
				tc.moveTo(tc.getMinX(),
						getComponent().getMinY());
			}
		}
	}

	@Override
	protected ILayoutComponent createComponent() {
		return null;
	}

	public LayoutContainer getCells() {
		return (LayoutContainer) getComponent();
	}

	protected LayoutContainer getContainer() {
		return (LayoutContainer) getComponent();
	}

	/**
	 * The -local- vertical space required by this element in addition to the
	 * wrapped component.
	 * 
	 * @return The vertical space.
	 */
	@Override
	protected float getLocalVerticalSpace() {
		float total = 0;
		total += getTable().getBottomMargin();
		total += getTable().getBottomPadding();
		if (getTable().getBorder() != null) {
			total += getTable().getBorder().getWidth();
		}
		return total;
	}

	public PDLTableRow getLower() {
		return lower;
	}

	public PDLTableRow getLowMost() {
		if (lower == null) {
			return this;
		} else {
			return lower.getLowMost();
		}
	}

	/**
	 * Requires the row to be attached to a segment that belongs to a table.
	 */
	protected Table getTable() {
		return getTableRow().getSegment().getTable();
	}

	protected TableRow getTableRow() {
		return (TableRow) getElement();
	}

	/**
	 * All the rows that span multiple pages will become linked together through
	 * the upper/lower properties. This method only returns the uppermost portion
	 * of the row in which this method is called. The uppermost row will have a
	 * null upper property value.
	 * 
	 * @return The uppermost portion of the row.
	 */
	public PDLTableRow getUpMost() {
		if (upper == null) {
			return this;
		} else {
			return upper.getUpMost();
		}
	}

	public PDLTableRow getUpper() {
		return upper;
	}

	public boolean isSplitAllowed() {
		return getContainer().isSplitAllowed();
	}

	/**
	 * With a table left margin of 5, border 1 and padding 2, the first cell is drawn at row minX +
	 * 8; a first cell 50 wide puts the second at minX + 58.
	 */
	protected void renderBackground(ICSDevice device) {
		Table parent = getTableRow().getSegment().getTable();
		float totalLeftOffset = parent.getLeftMargin();
		if (parent.getBorder() != null) {
			totalLeftOffset += parent.getBorder().getWidth();
		}
		totalLeftOffset += parent.getLeftPadding();
		ILayoutComponent[] cells = getCells().children();
		for (int i = 0; i < cells.length; i++) {
			ILayoutComponent component = cells[i];
			if (component instanceof PDLTableCell) {
				PDLTableCell cellComponent = (PDLTableCell) component;
				renderElementBackground(device, cellComponent, getMinX()
						+ totalLeftOffset, getMinY());
				totalLeftOffset += cellComponent.getWidth();
			}
		}
	}

	/**
	 * All backgrounds are drawn before any border, because writeOn calls renderBackground first,
	 * so no cell's fill can cover a neighbor's border.
	 */
	protected void renderBorder(ICSDevice device) {
		Table parent = getTableRow().getSegment().getTable();
		float totalLeftOffset = parent.getLeftMargin();
		if (parent.getBorder() != null) {
			totalLeftOffset += parent.getBorder().getWidth();
		}
		totalLeftOffset += parent.getLeftPadding();
		ILayoutComponent[] cells = getCells().children();
		for (int i = 0; i < cells.length; i++) {
			ILayoutComponent component = cells[i];
			if (component instanceof PDLTableCell) {
				PDLTableCell cellComponent = (PDLTableCell) component;
				renderElementBorder(device, cellComponent, getMinX()
						+ totalLeftOffset, getMinY());
				totalLeftOffset += cellComponent.getWidth();
			}
		}
	}

	/**
	 * The origin is moved inside the left and bottom margin, padding and border: margin 1, padding
	 * 3 and border 1 put it 5 units in from minX and minY. The cell is moved at render time, so
	 * its position is reset on every render.
	 */
	protected void renderCellContent(final ICSDevice device, PDLTableCell cell,
			float minX, float minY) {
		
		TableCell tableCell = cell.getTableCell();
		float x = minX + tableCell.getLeftMargin() + tableCell.getLeftPadding();
		float y = minY + tableCell.getBottomMargin()
				+ tableCell.getBottomPadding();
		if (tableCell.getBorder() != null) {
			x += tableCell.getBorder().getWidth();
			y += tableCell.getBorder().getWidth();
		}
		// 'y' is taken as the origin; the descent extends below it
		cell.moveTo(x, y - tableCell.getDescent());
		// The fill color is set to the cell's text color before its content is written, so text
		// drawn with the fill color uses it.
		HtmlColor color = tableCell.getTextColor();
		device.setNonStrokeColorRGB(color.getRed(), color.getGreen(),
				color.getBlue());
		// Components dispatched to visitFromLayoutComponent are written only if they are
		// PDLElement instances; containers are not written themselves and only forward the visit
		// to each child.
		ILayoutVisitor visitor = new ILayoutVisitor() {

			@Override
			public Object visitFromLayoutComponent(ILayoutComponent component) {
				if (component instanceof PDLElement) {
					((PDLElement) component).writeOn(device);
				}
				return null;
			}

			public Object visitFromLayoutContainer(ILayoutContainer container) {
				ILayoutComponent children[] = container.children();
				for (int i = 0, length = children.length; i < length; i++) {
					ILayoutComponent component = children[i];
					component.accept(this);
				}
				return null;
			}
		};
		cell.getComponent().accept(visitor);
	}

	/**
	 * Uses the same left-to-right offset walk as the background and border passes, so content
	 * lines up with the cells drawn there.
	 */
	@Override
	protected void renderContent(ICSDevice device) {
		super.renderContent(device);
		Table parent = getTableRow().getSegment().getTable();
		float totalLeftOffset = parent.getLeftMargin();
		if (parent.getBorder() != null) {
			totalLeftOffset += parent.getBorder().getWidth();
		}
		totalLeftOffset += parent.getLeftPadding();
		ILayoutComponent[] cells = getCells().children();
		for (int i = 0; i < cells.length; i++) {
			ILayoutComponent component = cells[i];
			if (component instanceof PDLTableCell) {
				PDLTableCell cellComponent = (PDLTableCell) component;
				renderCellContent(device, cellComponent, getMinX()
						+ totalLeftOffset, getMinY());
				totalLeftOffset += cellComponent.getWidth();
			}
		}
	}

	/**
	 * The container splits all cells together after the table's closing space is deducted; null
	 * means no split. Each piece is wrapped in a new row for the same TableRow and realigned,
	 * because its cells' content heights have changed.
	 */
	@Override
	public List splitVertical(float available, boolean simulate) {
		List parts = getCells().splitVertical(
				available - getLocalVerticalSpace(), simulate);
		if (parts == null) {
			return null;
		}
		// build the above row
		upper = new PDLTableRow(getTableRow(), (LayoutContainer) parts.get(0));
		lower = new PDLTableRow(getTableRow(), (LayoutContainer) parts.get(1));
		upper.alignCells();
		lower.alignCells();
		List result = new ArrayList();
		result.add(upper);
		result.add(lower);
		return result;
	}

}
