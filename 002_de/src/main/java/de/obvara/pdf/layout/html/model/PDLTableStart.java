/*
 * Opening piece of a table and painter of its outer frame: a zero-size primitive whose height is
 * the top margin, the top padding and one border width. It keeps the rows passed to addRow and a
 * PDLTableEnd built from the same model. The background and border are each drawn as one rectangle
 * spanning this start, every added row and the end, extending downward from this element's
 * position. Content rendering is empty, and the rows draw their own cells.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.content.ICSDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PDLTableStart extends PDLTableElement {

	/**
	 * Only rows added before writeOn are counted in the frame height; their order does not affect
	 * the sum.
	 */
	private List rows = new ArrayList();
	private final PDLTableEnd end;

	public PDLTableStart(TableElement element) {
		super(element);
		end = new PDLTableEnd(element);
	}

	public void addRow(PDLTableRow row) {
		rows.add(row);
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0, 0);
	}

	public PDLTableEnd getEnd() {
		return end;
	}

	@Override
	public float getHeight() {
		float total = 0;
		total += getElement().getTopMargin();
		total += getElement().getTopPadding();
		if (getElement().getBorder() != null) {
			total += getElement().getBorder().getWidth();
		}
		return total;
	}

	protected List getRows() {
		return rows;
	}

	/**
	 * The height sums start, rows and end: a start of 6, rows of 20 and 30 and an end of 6 give
	 * 62, so the rectangle's bottom lies 62 units below this element's top, raised by the bottom
	 * margin, and its height excludes both margins.
	 */
	@Override
	protected void renderBackground(ICSDevice device) {
		HtmlColor color = getElement().getBgColor();
		if (color == null) {
			return;
		}
		device.setNonStrokeColorRGB(color.getRed(), color.getGreen(),
				color.getBlue());
		float minX = getMinX() + getElement().getLeftMargin();
		float width = getWidth() - getElement().getRightMargin()
				- getElement().getLeftMargin();
		float height = getHeight();
		Iterator rowIterator = getRows().iterator();
		while (rowIterator.hasNext()) {
			PDLTableRow pdlRow = (PDLTableRow) rowIterator.next();
			height += pdlRow.getHeight();
		}
		height += getEnd().getHeight();
		device.penRectangle(minX,
				getMinY() + getHeight() - height + getElement().getBottomMargin(),
				width,
				height - getElement().getBottomMargin() - getElement().getTopMargin());
		device.pathFillEvenOdd();
	}

	@Override
	protected void renderBorder(ICSDevice device) {
		HtmlBorder border = getElement().getBorder();
		if (border == null) {
			return;
		}
		HtmlColor color = border.getColor();
		device.setStrokeColorRGB(color.getRed(), color.getGreen(),
				color.getBlue());
		// The rectangle is inset by half the border width on every side, so the full-width stroke
		// stays inside the margin box: with margins 5, border 2 and width 100, it starts at minX +
		// 6 and is 88 wide.
		float bw = border.getWidth() / 2; // one half inside, one half outside
		float minX = getMinX() + getElement().getLeftMargin() + bw;
		float width = getWidth() - getElement().getRightMargin()
				- getElement().getLeftMargin() - bw - bw;
		float height = getHeight();
		Iterator rowIterator = getRows().iterator();
		while (rowIterator.hasNext()) {
			PDLTableRow pdlRow = (PDLTableRow) rowIterator.next();
			height += pdlRow.getHeight();
		}
		height += getEnd().getHeight();
		float minY = getMinY() + getHeight() - height
				+ getElement().getBottomMargin() + bw;
		height -= (getElement().getBottomMargin() + getElement()
				.getTopMargin()) + bw + bw;
		device.setLineWidth(border.getWidth());
		device.penRectangle(minX, minY, width, height);
		device.pathStroke();
	}

	@Override
	protected void renderContent(final ICSDevice device) {
	}

}
