package de.obvara.tools.swt;

import org.eclipse.swt.graphics.Point;

/**
 * The standard margins, spacings and field widths of the SWT user interfaces.
 */
public class LayoutConstants {

	/**
	 * The getters return copies because Point is mutable, so callers can't change the shared
	 * values.
	 */
	private static final Point MARGINS = new Point(5, 5);

	private static final Point SPACING = new Point(5, 5);

	/**
	 * Width hint of an entry field, in pixels.
	 */
	public static int getEntryFieldWidth() {
		return 250;
	}

	/**
	 * Horizontal indent of a control that belongs to the control above, in pixels.
	 */
	public static int getIndent() {
		return 20;
	}

	/**
	 * The margins (x horizontal, y vertical) of a composite with margins, in pixels.
	 */
	public static Point getMargins() {
		return new Point(MARGINS.x, MARGINS.y);
	}

	/**
	 * Width hint of a medium entry field, in pixels.
	 */
	public static int getMediumEntryFieldWidth() {
		return 150;
	}

	/**
	 * The space (x horizontal, y vertical) between controls, in pixels.
	 */
	public static Point getSpacing() {
		return new Point(SPACING.x, SPACING.y);
	}

	/**
	 * Width hint of a wrapping label, in pixels; the label grows with its cell.
	 */
	public static int getWrappingLabelWidth() {
		// Only the preferred width; createWrappingLabel lets the label grab the free width of its
		// cell.
		return 200;
	}

	private LayoutConstants() {
	}
}
