package de.obvara.pdf.design.shape.sample;

import de.obvara.pdf.design.shape.Shape;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the samples, force scale and bounds that a subclass computes in init. The static create
 * method currently supports only the "jsSignature" pad type.
 */
public abstract class SampleProvider {

	/**
	 * A missing pad or type fails with a message naming "unknown type null".
	 */
	public static SampleProvider create(Shape shape) throws ObjectCreationException {
		IArgs args = ArgTools.getArgs(shape.getArgs(), "pad", null);
		String type = ArgTools.getString(args, "type", null);
		if ("jsSignature".equals(type)) {
			return JSSignatureSampleProvider.create(shape);
		}
		throw new ObjectCreationException("unknown type " + type);
	}

	private final Shape shape;

	/**
	 * Starts at 0, and subclasses divide by it in getBrightness, so it must be set before
	 * brightness is queried.
	 */
	private int maxForce;

	private Rectangle2D boundingRect;

	/**
	 * Returned and replaced by reference, without copying.
	 */
	private List<Sample> samples = new ArrayList<Sample>();

	private AffineTransform toUserSpaceTransform;

	protected SampleProvider(Shape shape) {
		this.shape = shape;
	}

	/**
	 * Add a sample to the list of samples to render.
	 * <p>
	 *
	 * @param sample
	 */
	public void addSample(Sample sample) {
		samples.add(sample);
	}

	public Rectangle2D getBoundingRect() {
		return boundingRect;
	}

	/**
	 * Map force value to brightness of color.
	 * <p>
	 *
	 * @param sample
	 *            sample with force to use for mapping
	 * @return brightness for the force of the sample
	 */
	protected abstract float getBrightness(Sample sample);

	/**
	 * Map a sample to its drawing color.
	 * <p>
	 *
	 * @param sample
	 * @return color of given sample
	 */
	protected abstract Color getColor(Sample sample);

	/**
	 * @return max force in samples
	 */
	public int getMaxForce() {
		return maxForce;
	}

	/**
	 * Get all samples to render.
	 * <p>
	 *
	 * @return Get all samples to render.
	 */
	public List<Sample> getSamples() {
		return samples;
	}

	public Shape getShape() {
		return shape;
	}

	/**
	 * The transformations that must be applied to map offsets in sample space to offsets in user
	 * space.
	 *
	 * @return
	 */
	public AffineTransform getToUserSpaceTransform() {
		return toUserSpaceTransform;
	}

	/**
	 * Subclasses override this and call it before setting force, building samples and setting
	 * bounds.
	 */
	protected void init() {
		return;
	}

	public void setBoundingRect(Rectangle2D rect) {
		boundingRect = rect;
	}

	/**
	 * @param maxForce
	 */
	public void setMaxForce(int maxForce) {
		this.maxForce = maxForce;
	}

	/**
	 * @param samples
	 *            List of samples to render.
	 */
	public void setSamples(List<Sample> samples) {
		this.samples = samples;
	}

	/**
	 * The transformations that must be applied to map offsets in sample space to offsets in user
	 * space.
	 *
	 * @param transform
	 */
	public void setToUserSpaceTransform(AffineTransform transform) {
		this.toUserSpaceTransform = transform;
	}
}
