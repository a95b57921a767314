/*
 * Draws an ellipse filling its size box, optionally filled and optionally stroked, with the stroke
 * kept inside the box.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.content.common.CSDeviceTools;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Dimension2D;

public class Ellipse extends Shape {
	public static final String TYPE = "ellipse";

	public static Ellipse create(IArgs args) {
		Ellipse shape = new Ellipse();
		shape.init(args);
		return shape;
	}

	protected Ellipse() {
	}

	@Override
	protected void createContent(IDrawContext drawContext,
			Dimension2D containerSize) {
		// With an explicit size spec the content size is simply the computed size; otherwise the
		// base class decides.
		if (getSizeSpec() != null) {
			setContentSize(getSize());
		} else {
			super.createContent(drawContext, containerSize);
		}
	}

	@Override
	protected void drawContent(IDrawContext drawContext, CSCreator creator) {
		// fill
		if (getNonStrokeColor() != null) {
			CSDeviceTools.setNonStrokeColor(creator, getNonStrokeColor());
		}
		// stroke
		float delta = 0;
		if (getStrokeColor() != null) {
			CSDeviceTools.setStrokeColor(creator, getStrokeColor());
			creator.setLineWidth(getStrokeWidth());
			creator.setLineCap(getStrokeCap());
			creator.setLineJoin(getStrokeJoin());
			delta = getStrokeWidth() / 2f;
		}
		// delta, half the stroke width, is taken off both radii only, so a stroke centred on the
		// path ends at the box edge: a 10x10 box with stroke width 2 gives centre (5, 5) and radii
		// 4.
		float rx = (float) getSize().getWidth() / 2f;
		float ry = (float) getSize().getHeight() / 2f;
		creator.penEllipse(rx, ry, rx - delta, ry - delta);

		// The painting operator follows the colours set: fill and stroke, fill only, stroke only,
		// or end the path unpainted when neither is set.
		if (getNonStrokeColor() != null) {
			if (getStrokeColor() != null) {
				creator.pathFillStrokeNonZero();
			} else {
				creator.pathFillNonZero();
			}
		} else if (getStrokeColor() != null) {
			creator.pathStroke();
		} else {
			creator.pathEnd();
		}
	}

	@Override
	protected String getDefaultSizeSpec() {
		return "10x10";
	}

	@Override
	protected String getDefaultStrokeColor() {
		return "0";
	}

}
