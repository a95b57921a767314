package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The standard icon sizes, ordered from small to large (the weight of an
 * item is its size).
 */
public class EnumIconSize extends EnumItem {

	public static final EnumMeta<EnumIconSize> META = getMeta(EnumIconSize.class);

	public static final EnumIconSize XSMALL = new EnumIconSize("xsmall", 12); //$NON-NLS-1$

	public static final EnumIconSize SMALL = new EnumIconSize("small", 16); //$NON-NLS-1$

	public static final EnumIconSize MEDIUM = new EnumIconSize("medium", 24); //$NON-NLS-1$

	public static final EnumIconSize LARGE = new EnumIconSize("large", 32); //$NON-NLS-1$

	public static final EnumIconSize XLARGE = new EnumIconSize("xlarge", 48); //$NON-NLS-1$

	static {
		// MEDIUM becomes the default instead of XSMALL, which as the first item would otherwise be
		// chosen.
		MEDIUM.setDefault();
	}

	protected EnumIconSize(String id, int size) {
		// The pixel size doubles as the weight, so compareTo orders by size and getSize reads the
		// weight.
		super(id, size);
	}

	/**
	 * The edge length in pixels.
	 * 
	 * @return the size
	 */
	public int getSize() {
		return getWeight();
	}
}
