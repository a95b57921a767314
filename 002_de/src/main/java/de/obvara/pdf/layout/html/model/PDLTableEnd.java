/*
 * Closing piece of a table: a zero-size primitive whose height is the bottom margin, the bottom
 * padding and one border width. PDLTableStart adds this height when it paints the whole frame, so
 * writeOn here draws nothing.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.content.ICSDevice;

public class PDLTableEnd extends PDLTableElement {

	public PDLTableEnd(TableElement element) {
		super(element);
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0, 0);
	}

	@Override
	public float getHeight() {
		float total = 0;
		total += getElement().getBottomMargin();
		total += getElement().getBottomPadding();
		if (getElement().getBorder() != null) {
			total += getElement().getBorder().getWidth();
		}
		return total;
	}

	@Override
	public void writeOn(final ICSDevice device) {
	}

}
