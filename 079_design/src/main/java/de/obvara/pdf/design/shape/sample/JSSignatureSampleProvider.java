/*
 * Turns captured signature-pad strokes from the shape's "pad" arguments into samples, mapping each
 * point through an optional affine transform and tracking the bounding box. init fixes the maximum
 * force at 1, builds the samples and then stores the bounding rectangle, which must come after
 * createSamples because that call fills the min and max fields. Each stroke yields force-1 samples
 * followed by one force-0 sample, which the renderer reads as the end of a path.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.pdf.design.shape.Shape;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class JSSignatureSampleProvider extends SampleProvider {
	/**
	 * Indices into the six-number "transform" list, in the argument order of the AffineTransform
	 * constructor; the default list 1, 0, 0, 1, 0, 0 is the identity.
	 */
	final static private int M12 = 5;

	final static private int M02 = 4;

	final static private int M11 = 3;

	final static private int M01 = 2;

	final static private int M10 = 1;

	final static private int M00 = 0;

	static public JSSignatureSampleProvider create(Shape shape) {
		JSSignatureSampleProvider provider = new JSSignatureSampleProvider(shape);
		provider.init();
		return provider;
	}

	/**
	 * Numbers convert directly and strings are parsed, so a malformed string throws
	 * NumberFormatException; any other value, null included, yields 0.
	 */
	static public double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			return Double.parseDouble((String) value);
		}
		return 0;
	}

	private static final float DEFAULT_BRIGHTNESS_MAX = 0.9f;

	private static final float DEFAULT_BRIGHTNESS_MIN = 0.4f;

	private static final float DEFAULT_BRIGHTNESS_RANGE = DEFAULT_BRIGHTNESS_MAX
			- DEFAULT_BRIGHTNESS_MIN;

	private static final float DEFAULT_HUE = 0.66f;

	private static final float DEFAULT_SATURATION = 1.0f;

	private double minX = Double.MAX_VALUE;

	private double minY = Double.MAX_VALUE;

	/**
	 * maxX and maxY start at 0, so the stored maxima never fall below 0.
	 */
	private double maxX;

	private double maxY;

	protected JSSignatureSampleProvider(Shape shape) {
		super(shape);
	}

	protected void createSamples() {
		IArgs args = ArgTools.getArgs(getShape().getArgs(), "pad", null);
		List<Number> transformList = ArgTools.getList(args, "transform", Arrays.asList(1, 0, 0, 1,
				0, 0));
		AffineTransform transform = new AffineTransform(transformList.get(M00).doubleValue(),
				transformList.get(M10).doubleValue(), transformList.get(M01).doubleValue(),
				transformList.get(M11).doubleValue(), transformList.get(M02).doubleValue(),
				transformList.get(M12).doubleValue());
		IArgs samples = ArgTools.getArgs(args, "samples", Args.create());
		if (samples.size() == 0) {
			// no samples: empty bounding box at the origin
			minX = 0;
			minY = 0;
			maxX = 0;
			maxY = 0;
		}
		Iterator<IArgs.IBinding> itSamples = samples.bindings();
		while (itSamples.hasNext()) {
			// e.g. {"x":[0,12],"y":[60,63]}
			IArgs sample = (IArgs) itSamples.next().getValue();
			IArgs xEvents = (IArgs) sample.get("x");
			IArgs yEvents = (IArgs) sample.get("y");
			Iterator<IArgs.IBinding> itX = xEvents.bindings();
			Iterator<IArgs.IBinding> itY = yEvents.bindings();
			Point2D ptDst = null;
			// The x and y event lists are paired by position; if one list is longer, its extra
			// values are dropped.
			while (itX.hasNext() && itY.hasNext()) {
				Point2D ptSrc = new Point2D.Double();
				ptDst = new Point2D.Double();
				ptSrc.setLocation(toDouble(itX.next().getValue()), toDouble(itY.next().getValue()));
				transform.transform(ptSrc, ptDst);
				if (ptDst.getX() < minX) {
					minX = ptDst.getX();
				}
				if (ptDst.getX() > maxX) {
					maxX = ptDst.getX();
				}
				if (ptDst.getY() < minY) {
					minY = ptDst.getY();
				}
				if (ptDst.getY() > maxY) {
					maxY = ptDst.getY();
				}
				// Coordinates are truncated to whole units after the transform, e.g. 12.7 becomes
				// 12.
				addSample(new Sample((int) ptDst.getX(), (int) ptDst.getY(), 1));
			}
			if (ptDst != null) {
				// repeat the last point with zero force to end the stroke
				addSample(new Sample((int) ptDst.getX(), (int) ptDst.getY(), 0));
			}
		}
	}

	@Override
	public float getBrightness(Sample sample) {
		// With maxForce 1, force 1 gives 0.9 - 0.5 = 0.4 and force 0 gives 0.9.
		return DEFAULT_BRIGHTNESS_MAX - sample.getF() * DEFAULT_BRIGHTNESS_RANGE / getMaxForce();
	}

	@Override
	public Color getColor(Sample sample) {
		return new Color(rgb(getBrightness(sample)));
	}

	@Override
	protected void init() {
		super.init();
		// range calculation works with this
		setMaxForce(1);
		createSamples();
		setBoundingRect(new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY));
	}

	protected int rgb(float brightness) {
		// Hue and saturation are fixed, so sample colors differ only in brightness.
		return Color.HSBtoRGB(DEFAULT_HUE, DEFAULT_SATURATION, brightness);
	}

}
