/*
 * An ellipse shape that fills the box given by the draw state's size. drawPrepare ensures a size
 * exists, using 10 by 10 when none is given, and records the untransformed content rectangle from
 * it. drawContent then sets fill and stroke state for whichever colours are present and paints the
 * path, with "0" as the default stroke colour string.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.content.common.CSDeviceTools;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An ellipse shape
 * 
 */
public class Ellipse extends Shape {

	public static Shape create(IArgs args) {
		Ellipse shape = new Ellipse();
		shape.init(args);
		return shape;
	}

	@Override
	protected void drawContent(CSCreator creator, DrawState state) {
		if (getNonStrokeColor() != null) {
			CSDeviceTools.setNonStrokeColor(creator, getNonStrokeColor());
		}
		// Line width, cap and join are set only when a stroke colour exists, since they matter
		// only for stroking.
		if (getStrokeColor() != null) {
			CSDeviceTools.setStrokeColor(creator, getStrokeColor());
			creator.setLineWidth(getStrokeWidth());
			creator.setLineCap(getStrokeCap());
			creator.setLineJoin(getStrokeJoin());
		}
		// Half of each side is passed both as the centre and as the remaining two arguments; a 10
		// by 10 size gives (5, 5, 5, 5).
		float centerX = (float) state.getSize().getX() / 2;
		float centerY = (float) state.getSize().getY() / 2;
		creator.penEllipse(centerX, centerY, centerX, centerY);
		// The fill uses the even-odd rule, and with neither colour set the path is ended without
		// painting.
		if (getNonStrokeColor() != null) {
			if (getStrokeColor() != null) {
				creator.pathFillStrokeEvenOdd();
			} else {
				creator.pathFillEvenOdd();
			}
		} else if (getStrokeColor() != null) {
			creator.pathStroke();
		} else {
			creator.pathEnd();
		}
	}

	@Override
	protected void drawPrepare(ShapeAppearanceCreator appearanceCreator, PDAnnotation annotation,
			Point2D containerSize, DrawState state) {
		if (state.getSize() == null) {
			state.setSize(new Point2D.Double(10, 10));
		}
		// define untransformed content
		double width = state.getSize().getX();
		double height = state.getSize().getY();
		setContentRect(new Rectangle2D.Double(0.0, 0.0, width, height));
	}

	@Override
	protected String getDefaultStrokeColor() {
		return "0";
	}
}
