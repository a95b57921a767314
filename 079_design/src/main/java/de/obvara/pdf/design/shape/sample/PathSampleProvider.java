/*
 * Builds one sample per entry of the shape's "points" list, with force defaulting to 1 and
 * coordinates to 0, and records their bounding box. Every sample has brightness 1 and one color
 * taken from the shape's stroke color, so the renderer draws all points in that single color.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.pdf.design.shape.Shape;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class PathSampleProvider extends SampleProvider {

	static public PathSampleProvider create(Shape shape) {
		PathSampleProvider provider = new PathSampleProvider(shape);
		provider.init();
		return provider;
	}

	private double minX = Double.MAX_VALUE;

	private double minY = Double.MAX_VALUE;

	/**
	 * The maxima start at 0, so they never fall below 0.
	 */
	private double maxX;

	private double maxY;

	private Color color;

	protected PathSampleProvider(Shape shape) {
		super(shape);
	}

	protected void createSamples() {
		IArgs samples = ArgTools.getArgs(getShape().getArgs(), "points", Args.create());
		if (samples.size() == 0) {
			// no samples: empty bounding box at the origin
			minX = 0;
			minY = 0;
			maxX = 0;
			maxY = 0;
		}
		Iterator<IArgs.IBinding> itSamples = samples.bindings();
		while (itSamples.hasNext()) {
			// { "f": 1, "x": 40, "y": 0 }
			IArgs sample = (IArgs) itSamples.next().getValue();
			float force = ArgTools.getFloat(sample, "f", 1f);
			float nextX = ArgTools.getFloat(sample, "x", 0);

			float nextY = ArgTools.getFloat(sample, "y", 0);						
			minX = Math.min(nextX, minX);
			maxX = Math.max(nextX, maxX);
			minY = Math.min(nextY, minY);
			maxY = Math.max(nextY, maxY);						
			// Coordinates keep their float values here rather than being truncated to whole units.
			addSample(new Sample(nextX, nextY, force));
		}
	}

	@Override
	public float getBrightness(Sample sample) {
		return 1;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public Color getColor(Sample sample) {
		return color;
	}

	@Override
	protected void init() {
		super.init();
		float[] strokeColor = getShape().getStrokeColor();
		if (strokeColor != null) {
			float r = strokeColor[0];
			// Missing components repeat the last one: a single value r gives gray (r, r, r) and
			// two values r, g give (r, g, g); components outside 0..1 make the Color constructor
			// throw.
			float g = strokeColor.length > 1 ? strokeColor[1] : r;
			float b = strokeColor.length > 2 ? strokeColor[2] : g;
			setColor(new Color(r, g, b));
		}
		// sample rendering works with maxForce 1 for all samples
		setMaxForce(1);
		createSamples();
		setBoundingRect(new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY));
	}

	public void setColor(Color color) {
		this.color = color;
	}

}
