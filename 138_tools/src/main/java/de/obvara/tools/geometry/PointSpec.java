package de.obvara.tools.geometry;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 * A point or size given relative to a container: each coordinate is absolute or a percentage
 * of the container's width or height. The text form is "X<i>sep</i>Y" with the separator "x"
 * or "*" and each coordinate a number, optionally followed by "%" (e.g. "10x20",
 * "100%*50%").
 */
public class PointSpec {

	/**
	 * A spec of absolute coordinates.
	 */
	public static PointSpec absolute(double x, double y) {
		return new PointSpec(x, false, y, false);
	}

	/**
	 * The spec of <code>definition</code>, null for null or an empty definition.
	 * 
	 * @throws IllegalArgumentException
	 *             if the definition is malformed
	 */
	public static PointSpec parse(String definition) {
		// Null or blank definitions give no spec rather than an error.
		if (definition == null || definition.trim().isEmpty()) {
			return null;
		}
		String tmp = definition.trim();
		int separator = -1;
		// Starting at 1 means the first character is never the separator, so the x part is never
		// empty; the first separator found wins.
		for (int i = 1; i < tmp.length(); i++) {
			char c = tmp.charAt(i);
			if (c == 'x' || c == 'X' || c == '*') {
				separator = i;
				break;
			}
		}
		if (separator < 0) {
			throw new IllegalArgumentException("invalid point '" + definition + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String xPart = tmp.substring(0, separator).trim();
		String yPart = tmp.substring(separator + 1).trim();
		// A trailing % marks that coordinate as relative; only the number before it is parsed.
		boolean xPercent = xPart.endsWith("%"); //$NON-NLS-1$
		boolean yPercent = yPart.endsWith("%"); //$NON-NLS-1$
		try {
			double x = Double.parseDouble(xPercent ? xPart.substring(0, xPart.length() - 1).trim() : xPart);
			double y = Double.parseDouble(yPercent ? yPart.substring(0, yPart.length() - 1).trim() : yPart);
			return new PointSpec(x, xPercent, y, yPercent);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid point '" + definition + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * A spec of coordinates in percent of the container.
	 */
	public static PointSpec percent(double x, double y) {
		return new PointSpec(x, true, y, true);
	}

	private final double x;

	private final boolean xPercent;

	private final double y;

	private final boolean yPercent;

	/**
	 * A spec of absolute coordinates.
	 */
	public PointSpec(double x, double y) {
		this(x, false, y, false);
	}

	public PointSpec(double x, boolean xPercent, double y, boolean yPercent) {
		super();
		this.x = x;
		this.xPercent = xPercent;
		this.y = y;
		this.yPercent = yPercent;
	}

	/**
	 * The size in <code>container</code>.
	 */
	public Dimension2D getDimension(Dimension2D container) {
		return new Dimension2D_Double(resolveX(container), resolveY(container));
	}

	/**
	 * The point in <code>container</code>.
	 */
	public Point2D getPoint(Dimension2D container) {
		return new Point2D.Double(resolveX(container), resolveY(container));
	}

	private double resolveX(Dimension2D container) {
		if (!xPercent) {
			return x;
		}
		// Without a container a relative coordinate resolves to 0; e.g. 50% of width 200 is 100.
		return container == null ? 0 : container.getWidth() * x / 100d;
	}

	private double resolveY(Dimension2D container) {
		if (!yPercent) {
			return y;
		}
		return container == null ? 0 : container.getHeight() * y / 100d;
	}

	@Override
	public String toString() {
		// Always writes "x" as separator, which parse accepts.
		return format(x, xPercent) + "x" + format(y, yPercent); //$NON-NLS-1$
	}

	private static String format(double value, boolean percent) {
		// Whole numbers print without a fraction, e.g. 50.0 as "50".
		String text = value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
		return percent ? text + "%" : text; //$NON-NLS-1$
	}
}
