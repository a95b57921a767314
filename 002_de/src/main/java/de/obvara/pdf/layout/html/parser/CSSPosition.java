package de.obvara.pdf.layout.html.parser;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A CSS position ("background-position"): a horizontal and a vertical value, each a keyword
 * (left, center, right, top, bottom), a percentage or a length. Percentages align the point at
 * that fraction of the object with the same fraction of the container. Missing values are
 * "0% 0%"; a single value sets its own position (the horizontal one, unless it is top or bottom)
 * and centers the other.
 */
public class CSSPosition {

	/**
	 * With a null or blank definition these stay "0% 0%", the top left corner.
	 */
	private float x = 0;

	private boolean xPercent = true;

	private float y = 0;

	private boolean yPercent = true;

	public CSSPosition(String definition) {
		super();
		parse(definition);
	}

	/**
	 * The horizontal offset of an object of <code>objectWidth</code> from the left edge of a
	 * container of <code>containerWidth</code>.
	 */
	public double getX(double containerWidth, double objectWidth) {
		if (xPercent) {
			// Example: 25% in a container 200 wide with an object 50 wide gives (200 - 50) * 25 /
			// 100 = 37.5. So 100% puts the right edges together.
			return (containerWidth - objectWidth) * x / 100;
		}
		return x;
	}

	/**
	 * The vertical offset of an object of <code>objectHeight</code> from the top edge of a
	 * container of <code>containerHeight</code>.
	 */
	public double getY(double containerHeight, double objectHeight) {
		if (yPercent) {
			return (containerHeight - objectHeight) * y / 100;
		}
		return y;
	}

	protected void parse(String definition) {
		if (definition == null) {
			return;
		}
		StringTokenizer tokens = new StringTokenizer(definition.trim().toLowerCase(Locale.ROOT));
		String first = tokens.hasMoreTokens() ? tokens.nextToken() : null;
		String second = tokens.hasMoreTokens() ? tokens.nextToken() : null;
		if (first == null) {
			return;
		}
		// keywords may come in either order ("top left")
		if (isVertical(first) || (second != null && isHorizontal(second) && !isHorizontal(first))) {
			String temp = first;
			first = second;
			second = temp;
		}
		if (first != null) {
			setX(first);
		} else {
			// Only a vertical keyword was given ("top"), so the horizontal position is centered.
			x = 50;
			xPercent = true;
		}
		if (second == null) {
			// A single horizontal value centers vertically.
			y = 50;
			yPercent = true;
		} else {
			setY(second);
		}
	}

	private boolean isHorizontal(String token) {
		return "left".equals(token) || "right".equals(token); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean isVertical(String token) {
		return "top".equals(token) || "bottom".equals(token); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void setX(String token) {
		if ("left".equals(token)) { //$NON-NLS-1$
			x = 0;
			xPercent = true;
		} else if ("center".equals(token)) { //$NON-NLS-1$
			x = 50;
			xPercent = true;
		} else if ("right".equals(token)) { //$NON-NLS-1$
			x = 100;
			xPercent = true;
		} else if (token.endsWith("%")) { //$NON-NLS-1$
			// A percentage that doesn't parse counts as 0%.
			x = parseNumber(token.substring(0, token.length() - 1));
			xPercent = true;
		} else {
			// Any other token is a length in points. An unreadable one gives 0.
			x = PDLCssTools.getSize(token);
			xPercent = false;
		}
	}

	private void setY(String token) {
		if ("top".equals(token)) { //$NON-NLS-1$
			y = 0;
			yPercent = true;
		} else if ("center".equals(token)) { //$NON-NLS-1$
			y = 50;
			yPercent = true;
		} else if ("bottom".equals(token)) { //$NON-NLS-1$
			y = 100;
			yPercent = true;
		} else if (token.endsWith("%")) { //$NON-NLS-1$
			y = parseNumber(token.substring(0, token.length() - 1));
			yPercent = true;
		} else {
			y = PDLCssTools.getSize(token);
			yPercent = false;
		}
	}

	private float parseNumber(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
