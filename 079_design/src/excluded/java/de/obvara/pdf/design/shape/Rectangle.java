/*
 * A rectangle shape covering the box given by the draw state's size. drawPrepare ensures a size
 * exists, using 10 by 10 when none is given, and records the untransformed content rectangle from
 * it. drawContent sets fill and stroke state for whichever colours are present and paints the
 * rectangle, with "0" as the default stroke colour string.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.content.common.CSDeviceTools;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangular shape
 * 
 */
public class Rectangle extends Shape {

	public static Shape create(IArgs args) {
		Rectangle shape = new Rectangle();
		shape.init(args);
		return shape;
	}

	@Override
	protected void drawContent(CSCreator creator, DrawState state) {
		if (getNonStrokeColor() != null) {
			CSDeviceTools.setNonStrokeColor(creator, getNonStrokeColor());
		}
		if (getStrokeColor() != null) {
			CSDeviceTools.setStrokeColor(creator, getStrokeColor());
			creator.setLineWidth(getStrokeWidth());
			creator.setLineCap(getStrokeCap());
			creator.setLineJoin(getStrokeJoin());
		}
		// The rectangle starts at the origin of the untransformed content, so a 10 by 10 size
		// gives the box from (0, 0) to (10, 10).
		creator.penRectangle(new CDSRectangle(0, 0, (float) state.getSize().getX(), (float) state.getSize().getY()));
		// Fill and stroke together, fill only, stroke only, or an unpainted path end follow from
		// which colours are set; fills use the even-odd rule.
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
		// Without a computed size the shape falls back to 10 by 10, and this size is stored in the
		// state that drawContent later reads.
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
