/*
 * Holds a sample point collection and turns it into PDF content. createContent sizes the content
 * rectangle from the samples' bounds, and drawContent passes this shape to a SampleRenderer that
 * draws on a graphics context wrapping the content stream. The samples must be set before
 * createContent runs, because their bounds are read without a check.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.design.shape.IDrawContext;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.platform.cwt.environment.PdfGraphicsContext;
import de.obvara.pentablet.timeseries.ISamplePointCollection;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Dimension2D;

/**
 * {@link Shape} based on a {@link ISamplePointCollection}.
 * 
 * This class can be used to represent sampled (path based, like signatures)
 * data.
 */
public abstract class SamplesBasedShape extends Shape {

	private ISamplePointCollection samples;

	@Override
	protected void createContent(IDrawContext drawContext,
			Dimension2D containerSize) {
		double minX = samples.getMinX();
		double minY = samples.getMinY();
		double maxX = samples.getMaxX();
		double maxY = samples.getMaxY();
		// The rectangle grows by half the stroke width on each side only when a stroke color is
		// set. For example, x from 10 to 110 with width 3 gives x 8.5 and width 103.
		float border = 0;
		if (getStrokeColor() != null) {
			border = getStrokeWidth() / 2f;
		}
		setContentRect(minX - border, minY - border,
				(maxX - minX) + 2 * border,
				(maxY - minY) + 2 * border);
	}

	@Override
	protected void drawContent(IDrawContext drawContext, CSCreator creator) {
		SampleRenderer renderer = new SampleRenderer(getRendererArgs());
		// wrap the content stream in a graphics context
		IGraphicsContext gfx = new PdfGraphicsContext(creator);
		renderer.renderSamples(this, gfx);
	}

	/**
	 * Returning null means no fill color by default, so the samples are drawn as stroked paths
	 * only.
	 */
	@Override
	protected String getDefaultNonStrokeColor() {
		return null;
	}

	/**
	 * Subclasses can override this to give the renderer other arguments than the shape's own.
	 */
	protected IArgs getRendererArgs() {
		return getArgs();
	}

	public ISamplePointCollection getSamples() {
		return samples;
	}

	protected void setSamples(ISamplePointCollection samples) {
		this.samples = samples;
	}

}
