package de.obvara.graphic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the 2D components (charts, chart parts, barcodes): a rectangle in absolute
 * coordinates with background, border, line, fill and text styles, painted in the order
 * background, foreground, debug.
 * <p>
 * Each style comes from its getDefault... method, which subclasses override.
 */
public class StandardComponent2D {

	private int x;

	private int y;

	private int width;

	private int height;


	private StandardComponent2D parent;






	private boolean antialiasing = true;

	private boolean textAntialiasing = true;

	/**
	 * A set, so adding the same flag twice has no further effect.
	 */
	private final Set<String> debugFlags = new HashSet<String>();

	public StandardComponent2D() {
		super();
	}

	public StandardComponent2D(int width, int height) {
		super();
		this.width = width;
		this.height = height;
	}

	/**
	 * Turns a debug drawing on, e.g. "boundingbox".
	 */
	public void addDebugFlag(String flag) {
		debugFlags.add(flag);
	}

	public FillStyle getBackground() {
		// getDefaultBackground is null in the base, so nothing is filled unless a subclass gives a
		// background.
		return getDefaultBackground();
	}

	public LineStyle getBorder() {
		return getDefaultBorder();
	}

	public FillStyle getDefaultBackground() {
		return null;
	}

	/**
	 * The border is drawn with the line style unless one is set.
	 */
	public LineStyle getDefaultBorder() {
		// The line style is itself null in the base, so by default no border is drawn.
		return getLineStyle();
	}

	/**
	 * Areas are filled black unless a fill style is set.
	 */
	public FillStyle getDefaultFillStyle() {
		return new FillStyle(Color.black);
	}

	public LineStyle getDefaultLineStyle() {
		return null;
	}

	/**
	 * A component inside another one writes like its parent.
	 */
	public TextStyle getDefaultTextStyle() {
		if (getParent() != null) {
			// The lookup runs up the parent chain; only a component without a parent falls back to
			// 12 point Dialog in black.
			return getParent().getTextStyle();
		}
		return new TextStyle("Dialog", Font.PLAIN, 12, Color.black);
	}

	public FillStyle getFillStyle() {
		return getDefaultFillStyle();
	}

	public int getHeight() {
		return height;
	}

	public LineStyle getLineStyle() {
		return getDefaultLineStyle();
	}

	public StandardComponent2D getParent() {
		return parent;
	}

	public int getPreferredHeight(Graphics2D g2d) {
		return getHeight();
	}

	public int getPreferredWidth(Graphics2D g2d) {
		return getWidth();
	}

	/**
	 * Rotation in degrees; components are drawn unrotated unless a subclass says otherwise.
	 */
	public double getRotation() {
		return 0;
	}

	public TextStyle getTextStyle() {
		return getDefaultTextStyle();
	}

	/**
	 * Height of the bounding box of the rotated component; 90 degrees swaps width and height.
	 */
	public int getTransformedHeight() {
		// With width 100 and height 40: at 90 degrees the height is 100·1 + 40·0 = 100; at 30
		// degrees it is 100·0.5 + 40·0.866 = 84.6, rounded to 85.
		double r = Math.toRadians(getRotation());
		return (int) Math.round(Math.abs(getWidth() * Math.sin(r))
				+ Math.abs(getHeight() * Math.cos(r)));
	}

	public int getTransformedWidth() {
		double r = Math.toRadians(getRotation());
		// Same sizes at 30 degrees: 100·0.866 + 40·0.5 = 106.6, rounded to 107.
		return (int) Math.round(Math.abs(getWidth() * Math.cos(r))
				+ Math.abs(getHeight() * Math.sin(r)));
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean hasDebugFlag(String flag) {
		return debugFlags.contains(flag);
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public boolean isTextAntialiasing() {
		return textAntialiasing;
	}

	public void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Paints the component: rendering hints, then background, foreground and debug drawings.
	 */
	public void paint(Graphics2D g2d) {
		// The hints are set before any drawing, so background, foreground and debug drawings all
		// use them; they stay set on the context afterwards.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				isAntialiasing() ? RenderingHints.VALUE_ANTIALIAS_ON
						: RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				isTextAntialiasing() ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
						: RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		paintBackground(g2d);
		paintForeground(g2d);
		paintDebug(g2d);
	}

	/**
	 * Fills the bounds with the background, if there is one.
	 */
	public void paintBackground(Graphics2D g2d) {
		FillStyle style = getBackground();
		if (style != null) {
			style.formatGraphics(g2d);
			// x and y are absolute, so the fill covers the component where it was moved to.
			g2d.fillRect(getX(), getY(), getWidth(), getHeight());
		}
	}

	/**
	 * With the debug flag "boundingbox" the bounds are outlined in red.
	 */
	public void paintDebug(Graphics2D g2d) {
		if (hasDebugFlag("boundingbox")) {
			// Stroke and color are set here because the debug outline comes after the foreground,
			// which may have left any setting on the context.
			g2d.setStroke(new BasicStroke());
			g2d.setColor(Color.red);
			// drawRect outlines a rectangle one pixel wider and higher than its size; width - 1
			// and height - 1 keep the outline inside the bounds.
			g2d.drawRect(getX(), getY(), getWidth() - 1, getHeight() - 1);
		}
	}

	public void paintForeground(Graphics2D g2d) {
		// subclasses draw their content
	}

	public void resizeTo(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setAntialiasing(boolean flag) {
		this.antialiasing = flag;
	}





	public void setParent(StandardComponent2D parent) {
		this.parent = parent;
	}


	public void setTextAntialiasing(boolean flag) {
		this.textAntialiasing = flag;
	}

}
