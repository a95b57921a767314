/*
 * Wraps a table cell's laid-out content for PDF output. The component passed to the constructor is
 * treated as a LayoutContainer, and all container operations delegate to it. Height adds the
 * cell's margins, padding and border unless the model defines an explicit height. Splitting across
 * pages produces two new cells that share the same TableCell model.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.layout.Aligner;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.layout.LayoutContainer;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class PDLTableCell extends PDLTableElement implements ILayoutContainer {

	public PDLTableCell(TableElement element, ILayoutComponent component) {
		super(element);
		setComponent(component);
	}

	public void add(ILayoutComponent component) {
		getContainer().add(component);
	}

	public ILayoutComponent[] children() {
		return getContainer().children();
	}

	public Aligner createAligner(Rectangle2D rectangle) {
		return getContainer().createAligner(rectangle);
	}

	@Override
	protected ILayoutComponent createComponent() {
		return null;
	}

	public Rectangle2D getBoundingBox() {
		return getContainer().getBoundingBox();
	}

	public List<ILayoutComponent> getChildren() {
		return getContainer().getChildren();
	}

	/**
	 * The cast means any container call throws ClassCastException if the component passed to the
	 * constructor is not a LayoutContainer.
	 */
	protected LayoutContainer getContainer() {
		return (LayoutContainer) getComponent();
	}

	/**
	 * This is the wrapped content's own height, excluding padding, margins and border;
	 * PDLTableRow.alignCells compares it across cells to size the alignment box.
	 */
	public float getContentHeight() {
		return getComponent().getHeight();
	}

	/**
	 * An explicit height wins; otherwise, for example, 8 units of non-content space plus content
	 * 40 high gives 48.
	 */
	@Override
	public float getHeight() {
		if (getElement().isVerticalExtensionValueDefined()) {
			return getElement().getHeight();
		} else {
			return getElement().getNonContentHeight()
					+ getComponent().getHeight();
		}
	}

	public TableCell getTableCell() {
		return (TableCell) getElement();
	}

	public boolean isFixed() {
		return getContainer().isFixed();
	}

	public boolean remove(ILayoutComponent component) {
		return getContainer().remove(component);
	}

	public int size() {
		return getContainer().size();
	}

	/**
	 * The margins, padding and both border widths are subtracted before the content is split; null
	 * means the content fits and no split occurs, otherwise part 0 becomes the cell above and part
	 * 1 the cell below.
	 */
	@Override
	public List splitVertical(float available, boolean simulate) {
		List parts = getComponent().splitVertical(
				available - getLocalVerticalSpace(), simulate);
		if (parts == null) {
			return null;
		}
		// cell spanning multiple pages, split
		PDLTableCell above = new PDLTableCell(getTableCell(),
				(ILayoutComponent) parts.get(0));
		PDLTableCell below = new PDLTableCell(getTableCell(),
				(ILayoutComponent) parts.get(1));
		List result = new ArrayList();
		result.add(above);
		result.add(below);
		return result;
	}

}
