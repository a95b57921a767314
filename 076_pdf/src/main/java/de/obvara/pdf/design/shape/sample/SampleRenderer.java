/*
 * Draws a samples-based shape as Java2D paths on a graphics context. Samples are walked in order:
 * a zero force ends the current stroke, and any other force extends it through a plain or bezier
 * path strategy. With a stroke colour, each sample's force sets the brightness, and the path is
 * flushed and restarted whenever that brightness moves by DELTA or more, so one stroke can be
 * drawn in several shades.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.platform.cwt.color.awt.AwtColorTools;
import de.obvara.pentablet.timeseries.ISamplePointCollection;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

public class SampleRenderer {

	/**
	 * The brightness factor runs from this minimum at zero force up to 1 at maximum force.
	 */
	static private final double BRIGHTNESS_MIN = 4.0d / 9.0d;

	static private final double BRIGHTNESS_RANGE = 1 - 4.0d / 9.0d;

	static private final double DELTA = 0.02d;

	/**
	 * Holds the path of the current stroke and the point where drawing last ended, so restart can
	 * continue from there after a flush.
	 */
	private static abstract class AbstractPathStrategy {

		protected Path2D path;

		protected double currentX;

		protected double currentY;

		public abstract void draw(double x, double y);

		public abstract void finish();

		public Path2D getPath() {
			return path;
		}

		public boolean hasPath() {
			return path != null;
		}

		public void reset() {
			path = null;
		}

		public void restart(int windingRule) {
			path = new Path2D.Double();
			path.setWindingRule(windingRule);
			path.moveTo(currentX, currentY);
		}

		public void start(double x, double y, int windingRule) {
			path = new Path2D.Double();
			path.setWindingRule(windingRule);
			path.moveTo(x, y);
		}

	}

	private static class BezierStrategy extends AbstractPathStrategy {

		private boolean first;

		private double prevX;

		private double prevY;

		/**
		 * Draws quadratic curves through the midpoints of consecutive samples, with the previous
		 * sample as control point. Starting at (0,0), draw(2,0) adds a line to (1,0), draw(2,2)
		 * adds quadTo((2,0),(2,1)), and finish adds a line to (2,2).
		 */
		@Override
		public void draw(double x, double y) {
			double midX = (prevX + x) / 2;
			double midY = (prevY + y) / 2;
			if (first) {
				first = false;
				path.lineTo(midX, midY);
			} else {
				path.quadTo(prevX, prevY, midX, midY);
			}
			currentX = midX;
			currentY = midY;
			prevX = x;
			prevY = y;
		}

		@Override
		public void finish() {
			path.lineTo(prevX, prevY);
		}

		@Override
		public void start(double x, double y, int windingRule) {
			super.start(x, y, windingRule);
			prevX = x;
			prevY = y;
			first = true;
		}

	}

	private static class PlainStrategy extends AbstractPathStrategy {

		@Override
		public void draw(double x, double y) {
			path.lineTo(x, y);
			currentX = x;
			currentY = y;
		}

		@Override
		public void finish() {
			return;
		}

	}

	protected static float[] getHSB(Color color, double f, double maxF) {
		float[] hsbvals = new float[3];
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsbvals);
		// Only brightness is scaled: at f = maxF/2 the factor is 4/9 + 5/9 × 0.5 = 13/18, about
		// 0.72 of the colour's own brightness.
		hsbvals[2] = (float) (hsbvals[2] * (BRIGHTNESS_MIN + BRIGHTNESS_RANGE * f / maxF));
		return hsbvals;
	}

	private String curve;

	private int windingRule;

	public SampleRenderer(IArgs args) {
		initFromArgs(args);
	}

	public String getCurve() {
		return curve;
	}

	public int getWindingRule() {
		return windingRule;
	}

	protected void initFromArgs(IArgs args) {
		curve = ArgTools.getString(args, "curve", (String) null);
		windingRule = ArgTools.getInt(args, "windingRule", Path2D.WIND_NON_ZERO);
	}

	protected void renderPath(SamplesBasedShape shape, IGraphicsContext graphics, Path2D path) {
		PathIterator pathIterator = path.getPathIterator(null);
		double[] coords = new double[6];
		// A path holding only its moveTo gets a zero-length line to the same point, so a
		// single-sample stroke still appears; this changes the passed path.
		pathIterator.currentSegment(coords);
		pathIterator.next();
		if (pathIterator.isDone()) {
			path.lineTo(coords[0], coords[1]);
		}
		// A stroke colour alone draws the outline, a fill colour alone fills, both together fill
		// and draw, and neither draws nothing.
		if (shape.getStrokeColor() != null) {
			if (shape.getNonStrokeColor() != null) {
				graphics.fillDraw(path);
			} else {
				graphics.draw(path);
			}
		} else {
			if (shape.getNonStrokeColor() != null) {
				graphics.fill(path);
			}
		}
	}

	public void renderSamples(SamplesBasedShape shape, IGraphicsContext graphics) {
		AbstractPathStrategy pathStrategy;
		// Any curve value other than bezier, null included, gives straight segments.
		if ("plain".equals(getCurve())) {
			pathStrategy = new PlainStrategy();
		} else if ("bezier".equals(getCurve())) {
			pathStrategy = new BezierStrategy();
		} else {
			pathStrategy = new PlainStrategy();
		}
		renderSamples(shape, graphics, pathStrategy);
	}

	protected void renderSamples(SamplesBasedShape shape, IGraphicsContext graphics,
			AbstractPathStrategy pathStrategy) {
		Color strokeColor = AwtColorTools.toColor(shape.getStrokeColor());
		if (strokeColor != null) {
			graphics.setStroke(new BasicStroke(shape.getStrokeWidth(), shape.getStrokeCap(), shape.getStrokeJoin()));
		}
		graphics.setBackgroundColor(AwtColorTools.toColor(shape.getNonStrokeColor()));
		float oldBrightness = -1;
		// we need the maxF for scaling the weight
		ISamplePointCollection samples = shape.getSamples();
		double maxF = samples.getMaxF();
		for (int index = 0; index < samples.size(); index++) {
			// start a new path
			if (samples.getF(index) == 0.0d) {
				// finish an old one
				if (pathStrategy.hasPath()) {
					pathStrategy.finish();
					renderPath(shape, graphics, pathStrategy.getPath());
					pathStrategy.reset();
				}
				oldBrightness = -1;
				continue;
			}
			double x = samples.getX(index);
			double y = samples.getY(index);

			if (pathStrategy.hasPath()) {
				if (strokeColor != null) {
					float[] newHSB = getHSB(strokeColor, samples.getF(index), maxF);
					float difference = Math.abs(newHSB[2] - oldBrightness);
					// only if the source's brightness has changed
					// significantly
					if (difference >= DELTA) {
						// oldBrightness is -1 at each stroke start, so the difference is at least
						// 1 and the first drawn segment always sets a colour; later changes first
						// flush what was drawn in the old shade.
						if (oldBrightness != -1) {
							Path2D path = pathStrategy.getPath();
							// dump a path for the old brightness
							renderPath(shape, graphics, path);
							// create a new one
							pathStrategy.restart(windingRule);
						}
						graphics.setForegroundColor(Color.getHSBColor(newHSB[0], newHSB[1], newHSB[2]));
						oldBrightness = newHSB[2];
					}
				}
				// add the new point to the path
				pathStrategy.draw(x, y);
			} else {
				// The first pen-down sample after a pen-up only opens the path; no colour is
				// chosen until the next sample.
				pathStrategy.start(x, y, windingRule);
			}
		}
		// finish an old one
		if (pathStrategy.hasPath()) {
			pathStrategy.finish();
			renderPath(shape, graphics, pathStrategy.getPath());
		}
	}

	public void setCurve(String curve) {
		this.curve = curve;
	}

}
