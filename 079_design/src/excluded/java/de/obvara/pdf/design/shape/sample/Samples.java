/*
 * Draws the samples supplied by a SampleProvider into PDF page content, as a Shape. drawPrepare
 * builds the provider from this shape, stores it in the DrawState and sizes the content rectangle
 * from the provider's bounding rectangle. drawContent reads that provider back from the same state
 * and renders it through a SampleRenderer onto a graphics context that wraps the CSCreator, so it
 * relies on drawPrepare having run first.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.design.shape.DrawState;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.ShapeAppearanceCreator;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.awt.geom.Point2D;

public class Samples extends Shape {

	/**
	 * Factory that builds the shape and applies the given args through init.
	 */
	public static Shape create(IArgs args) {
		Shape shape = new Samples();
		((Samples) shape).init(args);
		return shape;
	}

	/**
	 * The logger for this class
	 */
	private static final ILogger Log = PACKAGE.Log;

	public static final String TYPE = "samples";

	@Override
	protected void drawContent(CSCreator creator, DrawState state) {
		SampleProvider content = (SampleProvider) state.getContent();
		SampleRenderer renderer = new SampleRenderer(getArgs());
		IGraphicsContext graphics = new PdfGraphicsContext(creator);
		renderer.renderSamples(content, graphics);
	}

	@Override
	protected void drawPrepare(ShapeAppearanceCreator appearanceCreator,
			PDAnnotation annotation, Point2D containerSize, DrawState state) {
		SampleProvider content;
		try {
			content = SampleProvider.create(this);
		} catch (ObjectCreationException e) {
			// The checked creation failure is rethrown unchecked, carrying only its message.
			throw new IllegalArgumentException(e.getMessage());
		}
		state.setContent(content);
		// The drawing area follows the extent of the samples, not the container size.
		setContentRect(content.getBoundingRect());
	}

	@Override
	protected RectAlignment getDefaultAlignment() {
		return RectAlignment.parse("center;fill");
	}

	@Override
	protected boolean getDefaultMoveOriginToMin() {
		return true;
	}

	@Override
	protected String getDefaultNonStrokeColor() {
		return null;
	}

	@Override
	protected String getDefaultSizeSpec() {
		return "100%*100%";
	}

	@Override
	protected String getDefaultStrokeColor() {
		return "0";
	}

	@Override
	protected float getDefaultStrokeWidth() {
		return 3f;
	}

	@Override
	protected void init(IArgs args) {
		// Cap and join are set before super.init(args) runs.
		setStrokeCap(1);
		setStrokeJoin(1);
		super.init(args);
	}

}
