package de.obvara.tools.geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Helpers for geometry: transforming rectangles and points, parsing points.
 */
public class GeometryTools {

	/**
	 * <code>(dx, dy)</code> transformed by <code>transform</code> without its translation.
	 */
	public static Point2D deltaTransformPoint(AffineTransform transform, double dx, double dy) {
		// Translation is ignored, so only scale, rotation and shear apply; this suits vectors and
		// sizes.
		return transform.deltaTransform(new Point2D.Double(dx, dy), null);
	}

	/**
	 * Sets <code>rect</code> to the bounds of itself transformed by the inverse of
	 * <code>transform</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             if the transform can not be inverted
	 */
	public static void inverseTransformRect(AffineTransform transform, Rectangle2D rect) {
		try {
			transformRect(transform.createInverse(), rect);
		} catch (NoninvertibleTransformException e) {
			// A transform that cannot be inverted (e.g. scale 0) is reported unchecked, and rect
			// stays unchanged.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The point of <code>text</code>: two numbers separated by "x", "*", "," or blanks (e.g.
	 * "100x200").
	 * 
	 * @throws NumberFormatException
	 *             if the text is no point
	 */
	public static Point2D parsePoint(String text) {
		// The separators are x, X, *, comma or semicolon with optional blanks around them, or
		// blanks alone; e.g. "100x200" and "3, 4" both give two parts.
		String[] parts = text.trim().split("\\s*[xX*,;]\\s*|\\s+"); //$NON-NLS-1$
		// Exactly two numbers are required: "1x2x3" and an empty text are rejected.
		if (parts.length != 2) {
			throw new NumberFormatException("invalid point '" + text + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new Point2D.Float(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
	}

	/**
	 * The corners of <code>rect</code>: {minX, minY, maxX, maxY}.
	 */
	public static float[] toFloatArray(Rectangle2D rect) {
		return new float[] { (float) rect.getMinX(), (float) rect.getMinY(),
				(float) rect.getMaxX(), (float) rect.getMaxY() };
	}

	/**
	 * Sets <code>rect</code> ({minX, minY, maxX, maxY}) to the bounds of itself transformed by
	 * <code>transform</code>.
	 */
	public static void transformRect(AffineTransform transform, float[] rect) {
		// All four corners are needed, because under rotation the new min and max need not come
		// from the old min and max corners.
		float[] corners = { rect[0], rect[1], rect[2], rect[1], rect[2], rect[3], rect[0], rect[3] };
		// Transforms in place: the array holds 4 points with x and y interleaved.
		transform.transform(corners, 0, corners, 0, 4);
		float minX = corners[0];
		float minY = corners[1];
		float maxX = corners[0];
		float maxY = corners[1];
		for (int i = 2; i < corners.length; i += 2) {
			minX = Math.min(minX, corners[i]);
			maxX = Math.max(maxX, corners[i]);
			minY = Math.min(minY, corners[i + 1]);
			maxY = Math.max(maxY, corners[i + 1]);
		}
		rect[0] = minX;
		rect[1] = minY;
		rect[2] = maxX;
		rect[3] = maxY;
	}

	/**
	 * Sets <code>rect</code> to the bounds of itself transformed by <code>transform</code>.
	 */
	public static void transformRect(AffineTransform transform, Rectangle2D rect) {
		double[] corners = { rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMinY(),
				rect.getMaxX(), rect.getMaxY(), rect.getMinX(), rect.getMaxY() };
		transform.transform(corners, 0, corners, 0, 4);
		double minX = corners[0];
		double minY = corners[1];
		double maxX = corners[0];
		double maxY = corners[1];
		for (int i = 2; i < corners.length; i += 2) {
			minX = Math.min(minX, corners[i]);
			maxX = Math.max(maxX, corners[i]);
			minY = Math.min(minY, corners[i + 1]);
			maxY = Math.max(maxY, corners[i + 1]);
		}
		// e.g. the rect at 0,0 of size 10x20 rotated by 90 degrees gives bounds at about -20,0 of
		// size 20x10.
		rect.setRect(minX, minY, maxX - minX, maxY - minY);
	}

	private GeometryTools() {
	}
}
