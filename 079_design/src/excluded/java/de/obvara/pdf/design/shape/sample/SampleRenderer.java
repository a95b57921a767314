/*
 * Turns a provider's samples into paths on a graphics context, starting a new path when the force
 * drops to zero or the brightness changes by at least DELTA. renderSamples picks straight segments
 * or midpoint quadratic smoothing from the "curve" setting. Both walks set the stroke and fill
 * color from the shape once, then set the stroke color from a sample each time a path starts on a
 * brightness change. A path ended by zero force goes through renderPath, while a path cut by a
 * brightness change is stroked directly.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.platform.cwt.color.awt.AwtColorTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.awt.BasicStroke;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/**
 * Rendering to graphic context.
 * <p>
 *
 */
public class SampleRenderer {

	/**
	 * Smallest brightness difference that starts a new path with a new stroke color; smaller
	 * changes extend the current path.
	 */
	private final static double DELTA = 0.02;

	private String curve;

	/**
	 * Create a new instance based on the document properties.
	 * <p>
	 *
	 * @param properties
	 *            Document properties, e.g. curve.
	 */
	public SampleRenderer(IArgs properties) {
		initFromArgs(properties);
	}

	public String getCurve() {
		return curve;
	}

	/**
	 * Initialize renderer with explicit properties.
	 * <p>
	 *
	 * @param properties
	 *            Document properties, e.g. curve.
	 */
	protected void initFromArgs(IArgs properties) {
		// A missing "curve" value leaves null, which renderSamples treats like "plain".
		curve = ArgTools.getString(properties, "curve", null);
	}

	/**
	 * Render path.
	 *
	 * @param sampleProvider
	 *            sample provider with rendering properties
	 * @param graphics
	 *            Graphics context for rendering
	 * @param path
	 *            Path to render
	 */
	protected void renderPath(SampleProvider sampleProvider, IGraphicsContext graphics, Path2D path) {
		PathIterator pathIterator = path.getPathIterator(null);
		// Skipping the first segment, the initial move, and then checking isDone leaves a path
		// that holds only one point unpainted.
		pathIterator.next();
		if (!pathIterator.isDone()) {							
			// Stroke and fill colors both set gives fill and stroke, stroke only gives a stroke,
			// fill only gives a fill, and neither paints nothing.
			if (sampleProvider.getShape().getStrokeColor() != null) {
				if (sampleProvider.getShape().getNonStrokeColor() != null) {
					graphics.fillDraw(path);
				} else {
					graphics.draw(path);
				}
			} else {
				if (sampleProvider.getShape().getNonStrokeColor() != null) {
					graphics.fill(path);
				}
			}
		}
	}

	/**
	 * @param sampleProvider
	 *            Samples to render
	 * @param graphics
	 *            Graphics context for rendering
	 */
	public void renderSamples(SampleProvider sampleProvider, IGraphicsContext graphics) {
		if ("plain".equals(getCurve())) {
			renderSamplesPlain(sampleProvider, graphics);
		} else if ("bezier".equals(getCurve())) {
			renderSamplesSmooth(sampleProvider, graphics);
		} else {
			renderSamplesPlain(sampleProvider, graphics);
		}
	}

	/**
	 * @param sampleProvider
	 *            sample provider with rendering properties
	 * @param graphics
	 *            Graphics context for rendering
	 */
	protected void renderSamplesPlain(SampleProvider sampleProvider, IGraphicsContext graphics) {
		graphics
				.setStroke(new BasicStroke(sampleProvider.getShape().getStrokeWidth(),
						sampleProvider.getShape().getStrokeCap(),
						sampleProvider.getShape().getStrokeJoin()));
		graphics.setBackgroundColor(AwtColorTools.toColor(sampleProvider.getShape()
				.getNonStrokeColor()));
		// Float.MIN_VALUE is the smallest positive float, so a first sample with brightness 0.4
		// differs by about 0.4 and opens a path with its own color.
		float oldBrightness = Float.MIN_VALUE;
		Path2D path = null;
		double x = Double.MIN_VALUE;
		double y = Double.MIN_VALUE;
		for (Sample sample : sampleProvider.getSamples()) {
			float newF = sample.getF();
			// A zero or negative force ends the current path, and that sample's coordinates are
			// not added.
			if (newF > 0) {
				x = sample.getX();
				y = sample.getY();

				float newBrightness = sampleProvider.getBrightness(sample);
				float difference = Math.abs(newBrightness - oldBrightness);
				if (difference >= DELTA) {
					if (path != null) {
						// Extending the old path to the current point before drawing it keeps the
						// old and new colored paths joined.
						path.lineTo(x, y);
						graphics.draw(path);
					}
					graphics.setForegroundColor(sampleProvider.getColor(sample));
					path = new Path2D.Double();
					path.moveTo(x, y);
					oldBrightness = newBrightness;
				} else {
					if (path == null) {
						path = new Path2D.Double();;
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
				}
			} else {
				if (path != null) {
					renderPath(sampleProvider, graphics, path);
					path = null;
				}
			}
		}
		if (path != null) {
			renderPath(sampleProvider, graphics, path);				
		}
	}

	/**
	 * @param sampleProvider
	 *            sample provider with rendering properties
	 * @param graphics
	 *            Graphics context for rendering
	 */
	protected void renderSamplesSmooth(SampleProvider sampleProvider, IGraphicsContext graphics) {
		graphics
				.setStroke(new BasicStroke(sampleProvider.getShape().getStrokeWidth(),
						sampleProvider.getShape().getStrokeCap(),
						sampleProvider.getShape().getStrokeJoin()));
		graphics.setBackgroundColor(AwtColorTools.toColor(sampleProvider.getShape()
				.getNonStrokeColor()));
		float oldBrightness = Float.MIN_VALUE;
		Path2D path = null;
		double x = Double.MIN_VALUE;
		double y = Double.MIN_VALUE;
		// Counts the samples added since the path began: it is 1 for the sample right after the
		// moveTo, whose piece is drawn as a straight line.
		int i = 0;
		double oldX = 0, oldY = 0;
		for (Sample sample : sampleProvider.getSamples()) {
			float newF = sample.getF();
			if (newF > 0) {
				i++;
				x = sample.getX();
				y = sample.getY();

				float newBrightness = sampleProvider.getBrightness(sample);
				float difference = Math.abs(newBrightness - oldBrightness);
				if (difference >= DELTA) {
					if (path != null) {						
						double controlX = (oldX + x) / 2;
						double controlY = (oldY + y) / 2;
						
						if (i == 1) {
							path.lineTo(controlX, controlY);
						} else {
							// Sample points act as control points and the curve runs through the
							// midpoints, e.g. (0,0), (10,0), (10,10) gives moveTo (0,0), lineTo
							// (5,0), quadTo (10,0, 10,5).
							path.quadTo(oldX, oldY, controlX, controlY);
						}
						// At a color change the curve is finished with a straight line to the new
						// point, where the next path starts.
						path.lineTo(x, y);
						graphics.draw(path);
					}
					graphics.setForegroundColor(sampleProvider.getColor(sample));
					i = 0;
					path = new Path2D.Double();
					path.moveTo(x, y);
					oldBrightness = newBrightness;
				} else {
					if (path == null) {
						i = 0;
						path = new Path2D.Double();
						path.moveTo(x, y);
					} else {
						double controlX = (oldX + x) / 2;
						double controlY = (oldY + y) / 2;
						if (i == 1) {
							path.lineTo(controlX, controlY);
						} else {
							path.quadTo(oldX, oldY, controlX, controlY);
						}
					}
				}
				// The previous point is remembered even when this sample opened a new path,
				// because it is the control point for the next curve piece.
				oldX = x;
				oldY = y;
			} else {
				if (path != null) {
					renderPath(sampleProvider, graphics, path);
					path = null;
				}				
			}
		}
		if (path != null) {
			renderPath(sampleProvider, graphics, path);				
		}
	}

	public void setCurve(String curve) {
		this.curve = curve;
	}
}
