package de.obvara.tools.enumeration.common;

/**
 * A point of a box given by its horizontal and vertical alignment, for
 * example the anchor of a shape. Written as "horizontal [vertical]" with the
 * ids of {@link EnumAlignment}; one value stands for both axes.
 */
public class PointAlignment {

	/**
	 * A point alignment from <code>value</code>: a {@link PointAlignment} or
	 * its string form.
	 */
	public static PointAlignment create(Object value) {
		// The same instance is returned, not a copy. This class has no setters.
		if (value instanceof PointAlignment) {
			return (PointAlignment) value;
		}
		PointAlignment result = new PointAlignment();
		if (value != null) {
			// Splitting an empty string yields one empty token, which the check below skips, so
			// the defaults stay.
			String[] tokens = String.valueOf(value).trim().split("\\s+"); //$NON-NLS-1$
			if (tokens.length > 0 && !tokens[0].isEmpty()) {
				result.horizontal = parseAlignment(tokens[0], result.horizontal);
				// A single token sets both axes, so "center" gives center center. An unknown first
				// token keeps START, and without a second token vertical copies it.
				result.vertical = tokens.length > 1 ? parseAlignment(tokens[1],
						result.vertical) : result.horizontal;
			}
		}
		return result;
	}

	static IAlignment parseAlignment(String token, IAlignment defaultValue) {
		// The match is exact and case-sensitive. Unknown tokens keep defaultValue.
		EnumAlignment result = EnumAlignment.META.getItem(token);
		return result == null ? defaultValue : result;
	}

	private IAlignment horizontal = EnumAlignment.START;

	private IAlignment vertical = EnumAlignment.START;

	/**
	 * The point at the start of both axes.
	 */
	public PointAlignment() {
		super();
	}

	public IAlignment getHorizontal() {
		return horizontal;
	}

	public IAlignment getVertical() {
		return vertical;
	}

	@Override
	public String toString() {
		// The labels are the ids, so create parses this string back.
		return horizontal + " " + vertical; //$NON-NLS-1$
	}
}
