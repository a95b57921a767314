package de.obvara.graphic;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Font and paint used to draw text.
 */
public class TextStyle {

	private final Font font;

	private final Paint paint;

	public TextStyle(String fontName, int fontStyle, int fontSize, Paint paint) {
		// The Font is built once here, and each formatGraphics call reuses it.
		this(new Font(fontName, fontStyle, fontSize), paint);
	}

	public TextStyle(Font font, Paint paint) {
		super();
		this.font = font;
		this.paint = paint;
	}

	/**
	 * Sets font and paint of this style on the graphics context.
	 */
	public void formatGraphics(Graphics2D g2d) {
		// As with the other styles, a null font or paint keeps the current setting of the context.
		if (font != null) {
			g2d.setFont(font);
		}
		if (paint != null) {
			g2d.setPaint(paint);
		}
	}

	public Font getFont() {
		return font;
	}

	public Paint getPaint() {
		return paint;
	}
}
