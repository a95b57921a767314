/*
 * Draws a line shape from a list of points in the shape's arguments. drawPrepare must run first:
 * it builds a PathSampleProvider from this shape, stores it in the draw state and sizes the
 * content rectangle to the points' bounding box. drawContent then reads that provider back and
 * renders it through a SampleRenderer onto a PdfGraphicsContext that wraps the content stream
 * creator.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.design.shape.DrawState;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.ShapeAppearanceCreator;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Point2D;

public class Path extends Shape {

	static public Shape create(IArgs args) {
		Path shape = new Path();
		shape.init(args);
		return shape;
	}

	public Path() {
		super();
	}

	@Override
	protected void drawContent(CSCreator creator, DrawState state) {
		// content of the state has been prepared in drawPrepare
		SampleProvider content = (SampleProvider) state.getContent();
		// The curve mode comes from this shape's own arguments: "bezier" selects smoothed
		// rendering and any other value plain line segments.
		SampleRenderer renderer = new SampleRenderer(getArgs());
		IGraphicsContext graphics = new PdfGraphicsContext(creator);
		renderer.renderSamples(content, graphics);
	}

	@Override
	protected void drawPrepare(ShapeAppearanceCreator appearanceCreator, PDAnnotation annotation, Point2D containerSize, DrawState state) {
		PathSampleProvider content = PathSampleProvider.create(this);
		state.setContent(content);
		setContentRect(content.getBoundingRect());
	}

	@Override
	protected boolean getDefaultMoveOriginToMin() {
		return false;
	}

	@Override
	protected String getDefaultNonStrokeColor() {
		return null;
	}

	@Override
	protected String getDefaultStrokeColor() {
		return "0";
	}

}
