package de.obvara.graphic;

import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * The paint used to fill areas (bars, backgrounds, legend icons).
 */
public class FillStyle {

	private final Paint paint;

	public FillStyle(Paint paint) {
		super();
		this.paint = paint;
	}

	/**
	 * Sets the paint of this style on the graphics context.
	 */
	public void formatGraphics(Graphics2D g2d) {
		// A null paint keeps whatever paint the graphics context already holds.
		if (paint != null) {
			g2d.setPaint(paint);
		}
	}

	public Paint getPaint() {
		return paint;
	}
}
