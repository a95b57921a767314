package de.obvara.pdf.layout.html.model;

/**
 * A simplified html border specification.
 * 
 */
public class HtmlBorder {

	/**
	 * Public and not final, so changing it affects every border created afterwards.
	 */
	public static float DEFAULT_WIDTH = 1;

	private HtmlColor color = HtmlColor.BLACK;

	private float width = DEFAULT_WIDTH;

	/**
	 * @return Returns the color.
	 */
	public HtmlColor getColor() {
		return color;
	}

	/**
	 * @return Returns the width.
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * @param color
	 *            The color to set.
	 */
	public void setColor(HtmlColor color) {
		// Rejects null so getColor never returns null.
		if (color == null) {
			throw new NullPointerException("color must not be null");
		}
		this.color = color;
	}

	/**
	 * @param width
	 *            The width to set.
	 */
	public void setWidth(float width) {
		this.width = width;
	}
}
