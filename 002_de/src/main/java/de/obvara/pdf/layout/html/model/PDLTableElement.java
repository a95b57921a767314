/*
 * Base class for the PDF layout pieces of a table; it holds the TableElement model and draws from
 * its values. writeOn runs the superclass output, then the background, then the border, then the
 * content, so borders paint over fills. Width comes from the model, and the vertical space added
 * around the wrapped component is the top and bottom margins, the paddings and the border.
 * Subclasses replace the render hooks to change what is drawn and where.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLElement;

public abstract class PDLTableElement extends PDLElement {
	private TableElement element;

	public PDLTableElement(TableElement element) {
		super();
		this.element = element;
	}

	protected TableElement getElement() {
		return element;
	}

	/**
	 * The -local- vertical space required by this element in addition to the
	 * wrapped component.
	 * 
	 * @return The vertical space.
	 */
	@Override
	protected float getLocalVerticalSpace() {
		// The border counts twice, top and bottom: margins 2+2, paddings 3+3 and border 1 give 12.
		float total = 0;
		total += getElement().getBottomMargin();
		total += getElement().getBottomPadding();
		total += getElement().getTopMargin();
		total += getElement().getTopPadding();
		if (getElement().getBorder() != null) {
			total += (getElement().getBorder().getWidth() * 2);
		}
		return total;
	}

	@Override
	public float getWidth() {
		return getElement().getWidth();
	}

	@Override
	public boolean isControlElement() {
		return false;
	}

	@Override
	public boolean isForced() {
		return true;
	}

	@Override
	public boolean isTextElement() {
		return false;
	}

	protected void renderBackground(ICSDevice device) {
		renderElementBackground(device, this, getMinX(), getMinY());
	}

	protected void renderBorder(ICSDevice device) {
		renderElementBorder(device, this, getMinX(), getMinY());
	}

	protected void renderContent(ICSDevice device) {
	}

	/**
	 * The fill sits inside the margins and is inset by half the border width on each side: with
	 * minX 0, left and right margins 5, border 2 and width 100, it spans x 6 with width 88. Height
	 * comes from the layout component rather than the model, so each split piece fills only its
	 * own height.
	 */
	protected void renderElementBackground(ICSDevice device,
			PDLTableElement component, float minX, float minY) {

		TableElement colorContainer = component.getElement();
		HtmlColor color = colorContainer.getBgColor();
		if (color == null) {
			return;
		}
		device.setNonStrokeColorRGB(color.getRed(), color.getGreen(),
				color.getBlue());
		float halfWidth = 0;
		HtmlBorder border = colorContainer.getBorder();
		if (border != null) {
			halfWidth = border.getWidth(); // one half inside, one half outside
		}
		device.penRectangle(
				minX + colorContainer.getLeftMargin() + (halfWidth / 2),
				minY + colorContainer.getBottomMargin() + (halfWidth / 2),
				colorContainer.getWidth() - colorContainer.getRightMargin()
						- colorContainer.getLeftMargin() - halfWidth,
				component.getHeight() - colorContainer.getTopMargin()
						- colorContainer.getBottomMargin() - halfWidth);
		device.pathFillEvenOdd();
	}

	/**
	 * The stroke follows the same rectangle with a line as wide as the border, so it is centered
	 * on the fill's edge; in the example above the line spans x 5 to 7, and its outer edge meets
	 * the margin.
	 */
	protected void renderElementBorder(ICSDevice device,
			PDLTableElement component, float minX, float minY) {

		float halfWidth = 0;
		TableElement colorContainer = component.getElement();
		HtmlBorder border = colorContainer.getBorder();
		if (border == null) {
			return;
		}
		HtmlColor color = border.getColor();
		device.setStrokeColorRGB(color.getRed(), color.getGreen(),
				color.getBlue());
		halfWidth = border.getWidth(); // one half inside, one half outside
		// indent so that the outside of the line will align with the linebox
		device.setLineWidth(halfWidth); // -half width to accommodate the bg
		// underneath
		device.penRectangle(minX + colorContainer.getLeftMargin()
				+ (halfWidth / 2), minY + colorContainer.getBottomMargin()
				+ (halfWidth / 2), colorContainer.getWidth()
				- colorContainer.getRightMargin()
				- colorContainer.getLeftMargin() - halfWidth,
				component.getHeight() - colorContainer.getTopMargin()
						- colorContainer.getBottomMargin() - halfWidth);
		device.pathStroke();
	}

	/**
	 * The background must be drawn before the border, or the fill would cover the inner half of
	 * the stroke.
	 */
	@Override
	public void writeOn(final ICSDevice device) {
		super.writeOn(device);
		renderBackground(device);
		renderBorder(device);
		renderContent(device);
	}

}
