package de.obvara.graphic;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Stroke and paint used to draw lines and outlines.
 */
public class LineStyle {

	private final Stroke stroke;

	private final Paint paint;

	/**
	 * Either part may be null; formatGraphics then keeps the current setting of the context for
	 * that part.
	 */
	public LineStyle(Stroke stroke, Paint paint) {
		super();
		this.stroke = stroke;
		this.paint = paint;
	}

	/**
	 * Sets stroke and paint of this style on the graphics context; a null part leaves the
	 * current setting.
	 */
	public void formatGraphics(Graphics2D g2d) {
		if (stroke != null) {
			g2d.setStroke(stroke);
		}
		if (paint != null) {
			g2d.setPaint(paint);
		}
	}

	public Paint getPaint() {
		return paint;
	}

	public Stroke getStroke() {
		return stroke;
	}
}
