package de.obvara.pdf.design.shape.sample;

/**
 * A bundled <x,y,force,t> vector of X-coordinate, Y-coordinate, force, time since
 * start in milliseconds.
 */
public class Sample {

	public static final String ATTR_F = "f";

	public static final String ATTR_X = "x";

	public static final String ATTR_Y = "y";

	private final float f;

	/**
	 * A value of -1 means no time was recorded; the three-argument constructor always sets it.
	 */
	private final double t;

	private final double x;

	private final double y;

	/**
	 * Create a new instance.
	 *
	 * @param x
	 *            and y coordinates.
	 * @param f
	 *            force.
	 */
	public Sample(double x, double y, float f) {
		this(x, y, f, -1);
	}

	/**
	 * Create a new instance.
	 *
	 * @param x and y coordinates.
	 * @param f force.
	 * @param t since start in milliseconds.
	 */
	public Sample(double x, double y, float f, double t) {
		this.x = x;
		this.y = y;
		this.f = f;
		this.t = t;
	}

	/**
	 * Get the force of this sample
	 *
	 * @return force
	 */
	public float getF() {
		return f;
	}

	/**
	 * The time since start of this sample in milliseconds.
	 * <p>
	 *
	 * @return The time since start of this sample in milliseconds. -1 if not
	 *         defined.
	 */
	public double getT() {
		return t;
	}

	/**
	 * Get the X-coordinate in user units of this sample
	 *
	 * @return x
	 */
	public double getX() {
		return x;
	}

	/**
	 * Get the Y-coordinate in user units of this sample
	 *
	 * @return y
	 */
	public double getY() {
		return y;
	}
}
