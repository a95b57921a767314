/*
 * Draws a rectangle filling the shape's size, with optional fill and stroke. With a size spec, the
 * content takes the shape's size; otherwise sizing is inherited. The painting operator is chosen
 * from which of the two colors is set.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.content.common.CSDeviceTools;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Dimension2D;

/**
 * A Rectangle object.
 * 
 */
public class Rectangle extends Shape {

	public final static String TYPE = "rectangle";

	public static Rectangle create(IArgs args) {
		Rectangle shape = new Rectangle();
		shape.init(args);
		return shape;
	}

	protected Rectangle() {
	}

	@Override
	protected void createContent(IDrawContext drawContext,
			Dimension2D containerSize) {
		// When a size spec is present, the content takes the shape's own size.
		if (getSizeSpec() != null) {
			setContentSize(getSize());
		} else {
			super.createContent(drawContext, containerSize);
		}
	}

	/**
	 * draw the stroke of a rect with center alignment
	 */
	@Override
	protected void drawContent(IDrawContext drawContext, CSCreator creator) {
		if (getNonStrokeColor() != null) {
			CSDeviceTools.setNonStrokeColor(creator, getNonStrokeColor());
		}
		float boxoffsetX = 0;
		float boxoffsetY = 0;
		if (getStrokeColor() != null) {
			CSDeviceTools.setStrokeColor(creator, getStrokeColor());
			creator.setLineWidth(getStrokeWidth());
			creator.setLineCap(getStrokeCap());
			creator.setLineJoin(getStrokeJoin());
			// The path is inset by half the stroke width so the stroke stays inside the box; with
			// width 100 and stroke 4 it runs from 2 to 98, a width of 96.
			boxoffsetX = getStrokeWidth() / 2;
			boxoffsetY = getStrokeWidth() / 2;
		}
		creator.penRectangle(boxoffsetX, boxoffsetY,
				(float) getSize().getWidth() - (boxoffsetX * 2),
				(float) getSize().getHeight() - (boxoffsetY * 2));

		if (getNonStrokeColor() != null) {
			if (getStrokeColor() != null) {
				creator.pathFillStrokeNonZero();
			} else {
				creator.pathFillNonZero();
			}
		} else {
			if (getStrokeColor() != null) {
				creator.pathStroke();
			} else {
				// With neither color set, the path is ended without painting.
				creator.pathEnd();
			}
		}
	}

	/**
	 * @see de.obvara.pdf.design.shape.Shape#getDefaultSizeSpec()
	 */
	@Override
	protected String getDefaultSizeSpec() {
		return "10x10"; //$NON-NLS-1$
	}

	/**
	 * @see de.obvara.pdf.design.shape.Shape#getDefaultStrokeColor()
	 */
	@Override
	protected String getDefaultStrokeColor() {
		return "0"; //$NON-NLS-1$
	}

}
