package de.obvara.tools.geometry;

import java.awt.geom.Dimension2D;

/**
 * A {@link Dimension2D} of double precision (the JDK has none public).
 */
public class Dimension2D_Double extends Dimension2D {

	private double height;

	private double width;

	/**
	 * Starts with a size of 0x0.
	 */
	public Dimension2D_Double() {
		super();
	}

	public Dimension2D_Double(double width, double height) {
		super();
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal to any Dimension2D with the same width and height, not only to this class.
		if (!(obj instanceof Dimension2D)) {
			return false;
		}
		Dimension2D other = (Dimension2D) obj;
		return width == other.getWidth() && height == other.getHeight();
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(width) * 31 + Double.hashCode(height);
	}

	@Override
	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + width + "x" + height + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
