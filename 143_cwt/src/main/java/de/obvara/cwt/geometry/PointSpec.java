package de.obvara.cwt.geometry;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 * A point given per coordinate either absolutely or as a percentage of a container size, written
 * as "x*y" or "xXy" (for example "10x20", "100%*100%" or "50%x0").
 */
public class PointSpec {

	/**
	 * Parse a specification such as "100%*50%" or "10x20".
	 * 
	 * @throws IllegalArgumentException
	 *             if it is no point specification
	 */
	public static PointSpec parse(String definition) {
		if (definition == null) {
			throw new IllegalArgumentException("no point specification");
		}
		// Splits on x, X or * with any spaces around it, so "10 x 20" gives "10" and "20".
		// Trailing empty parts are dropped, so "10x" has one part and is rejected.
		String[] parts = definition.trim().split("\\s*[xX*]\\s*");
		if (parts.length != 2) {
			throw new IllegalArgumentException("invalid point specification '" + definition + "'");
		}
		PointSpec spec = new PointSpec(0, 0);
		// The percent flag must be read before parseValue strips the "%".
		spec.xPercent = parts[0].endsWith("%");
		spec.x = parseValue(parts[0], definition);
		spec.yPercent = parts[1].endsWith("%");
		spec.y = parseValue(parts[1], definition);
		return spec;
	}

	private static double parseValue(String part, String definition) {
		String number = part.endsWith("%") ? part.substring(0, part.length() - 1) : part;
		try {
			return Double.parseDouble(number.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid point specification '" + definition + "'",
					e);
		}
	}

	private double x;

	private boolean xPercent;

	private double y;

	private boolean yPercent;

	/**
	 * An absolute point.
	 */
	public PointSpec(double x, double y) {
		super();
		this.x = x;
		this.y = y;
	}

	/**
	 * @return the point for a container of <code>containerSize</code> (percentages refer to it)
	 */
	public Point2D getPoint(Dimension2D containerSize) {
		// Percentages scale the container size, so 50% of a width of 200 gives 100.
		double px = xPercent ? containerSize.getWidth() * x / 100 : x;
		double py = yPercent ? containerSize.getHeight() * y / 100 : y;
		return new Point2D.Double(px, py);
	}

	public boolean isXPercent() {
		return xPercent;
	}

	public boolean isYPercent() {
		return yPercent;
	}

	@Override
	public String toString() {
		return format(x, xPercent) + "*" + format(y, yPercent);
	}

	private static String format(double value, boolean percent) {
		// Whole values print without a fraction (100.0 as "100"), so the text parses back to the
		// same spec.
		String text = value == Math.rint(value) ? String.valueOf((long) value) : String
				.valueOf(value);
		return percent ? text + "%" : text;
	}

}
