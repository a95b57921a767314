package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The standard {@link IResize} modes; see there.
 */
public class EnumResize extends EnumItem implements IResize {

	public static final EnumMeta<EnumResize> META = getMeta(EnumResize.class);

	/**
	 * NEVER is the first item and so the default, as no setDefault is called. RectAlignment parses
	 * these ids.
	 */
	public static final EnumResize NEVER = new EnumResize("never"); //$NON-NLS-1$

	public static final EnumResize FILL = new EnumResize("fill"); //$NON-NLS-1$

	public static final EnumResize SHRINK = new EnumResize("shrink"); //$NON-NLS-1$

	public static final EnumResize GROW = new EnumResize("grow"); //$NON-NLS-1$

	public static final EnumResize INFLATE = new EnumResize("inflate"); //$NON-NLS-1$

	public static final EnumResize DEFLATE = new EnumResize("deflate"); //$NON-NLS-1$

	public static final EnumResize ENCLOSE = new EnumResize("enclose"); //$NON-NLS-1$

	protected EnumResize(String id) {
		super(id);
	}

	@Override
	public boolean isDeflate() {
		// These checks are identity comparisons, so each constant answers true to exactly one of
		// them.
		return this == DEFLATE;
	}

	@Override
	public boolean isEnclose() {
		return this == ENCLOSE;
	}

	@Override
	public boolean isFill() {
		return this == FILL;
	}

	@Override
	public boolean isGrow() {
		return this == GROW;
	}

	@Override
	public boolean isInflate() {
		return this == INFLATE;
	}

	@Override
	public boolean isNever() {
		return this == NEVER;
	}

	@Override
	public boolean isShrink() {
		return this == SHRINK;
	}
}
