package de.obvara.tools.enumeration.common;

/**
 * How content is placed in a box: its alignment and resize mode on each axis
 * and whether scaling keeps the aspect ratio.
 * <p>
 * Written as "alignment;resize;proportional": alignment is "horizontal
 * [vertical]" with the ids of {@link EnumAlignment}, resize is "horizontal
 * [vertical]" with the ids of {@link EnumResize} (one value stands for both
 * axes), the last part is "proportional" or "free". Parts may be left out,
 * for example "center;fill". The default is "start;never;proportional".
 */
public class RectAlignment {

	/**
	 * A new default alignment.
	 */
	public static RectAlignment create() {
		return new RectAlignment();
	}

	/**
	 * An alignment from <code>value</code>: a copy of a {@link RectAlignment}
	 * or the parsed string form.
	 */
	public static RectAlignment create(Object value) {
		if (value instanceof RectAlignment) {
			// A copy is made because the resize fields can be changed through the setters.
			RectAlignment other = (RectAlignment) value;
			RectAlignment result = new RectAlignment();
			result.horizontalAlignment = other.horizontalAlignment;
			result.verticalAlignment = other.verticalAlignment;
			result.horizontalResize = other.horizontalResize;
			result.verticalResize = other.verticalResize;
			result.proportional = other.proportional;
			return result;
		}
		if (value == null) {
			return new RectAlignment();
		}
		return parse(String.valueOf(value));
	}

	/**
	 * Parse the string form, see the class comment.
	 */
	public static RectAlignment parse(String spec) {
		RectAlignment result = new RectAlignment();
		// A limit of -1 keeps trailing empty parts. Empty parts give no tokens and keep the
		// defaults.
		String[] parts = spec.split(";", -1); //$NON-NLS-1$
		if (parts.length > 0) {
			String[] tokens = tokens(parts[0]);
			if (tokens.length > 0) {
				result.horizontalAlignment = PointAlignment.parseAlignment(
						tokens[0], result.horizontalAlignment);
				// One token stands for both axes, so "center" gives center center.
				result.verticalAlignment = tokens.length > 1 ? PointAlignment
						.parseAlignment(tokens[1], result.verticalAlignment)
						: result.horizontalAlignment;
			}
		}
		if (parts.length > 1) {
			String[] tokens = tokens(parts[1]);
			if (tokens.length > 0) {
				result.horizontalResize = parseResize(tokens[0],
						result.horizontalResize);
				// As with alignment, a single resize token applies to both axes.
				result.verticalResize = tokens.length > 1 ? parseResize(
						tokens[1], result.verticalResize)
						: result.horizontalResize;
			}
		}
		if (parts.length > 2) {
			String token = parts[2].trim();
			// Any other value, including an empty part, keeps proportional true.
			if ("free".equals(token)) { //$NON-NLS-1$
				result.proportional = false;
			} else if ("proportional".equals(token)) { //$NON-NLS-1$
				result.proportional = true;
			}
		}
		return result;
	}

	/**
	 * An unknown or case-mismatched id keeps defaultValue.
	 */
	private static IResize parseResize(String token, IResize defaultValue) {
		EnumResize result = EnumResize.META.getItem(token);
		return result == null ? defaultValue : result;
	}

	private static String[] tokens(String part) {
		String trimmed = part.trim();
		// Splitting "" would yield one empty token. Returning an empty array makes an empty part
		// keep the defaults.
		if (trimmed.isEmpty()) {
			return new String[0];
		}
		return trimmed.split("\\s+"); //$NON-NLS-1$
	}

	private IAlignment horizontalAlignment = EnumAlignment.START;

	private IResize horizontalResize = EnumResize.NEVER;

	private boolean proportional = true;

	private IAlignment verticalAlignment = EnumAlignment.START;

	private IResize verticalResize = EnumResize.NEVER;

	public RectAlignment() {
		super();
	}

	public IAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * Same as {@link #getHorizontalResize()}.
	 */
	public IResize getHorizontalFit() {
		// This is an alias; both getters read the same field.
		return horizontalResize;
	}

	public IResize getHorizontalResize() {
		return horizontalResize;
	}

	public IAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * Same as {@link #getVerticalResize()}.
	 */
	public IResize getVerticalFit() {
		return verticalResize;
	}

	public IResize getVerticalResize() {
		return verticalResize;
	}

	/**
	 * <code>true</code> if scaling keeps the aspect ratio of the content.
	 */
	public boolean isProportional() {
		return proportional;
	}

	public void setHorizontalResize(IResize horizontalResize) {
		this.horizontalResize = horizontalResize;
	}

	public void setVerticalResize(IResize verticalResize) {
		this.verticalResize = verticalResize;
	}

	@Override
	public String toString() {
		// All three parts and both axes are always written, as ids, so parse reads the result
		// back. Example: "center start;fill fill;free".
		return horizontalAlignment + " " + verticalAlignment + ";" //$NON-NLS-1$ //$NON-NLS-2$
				+ horizontalResize + " " + verticalResize + ";" //$NON-NLS-1$ //$NON-NLS-2$
				+ (proportional ? "proportional" : "free"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
