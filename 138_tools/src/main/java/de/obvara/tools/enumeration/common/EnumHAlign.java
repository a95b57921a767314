package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Horizontal alignment of content within a box.
 */
public class EnumHAlign extends EnumItem {

	public static final EnumMeta<EnumHAlign> META = getMeta(EnumHAlign.class);

	public static final EnumHAlign LEFT = new EnumHAlign("left"); //$NON-NLS-1$

	public static final EnumHAlign CENTER = new EnumHAlign("center"); //$NON-NLS-1$

	public static final EnumHAlign RIGHT = new EnumHAlign("right"); //$NON-NLS-1$

	static {
		// The static block runs after the constants exist. Fixing LEFT keeps it the default even
		// if the items are reordered.
		LEFT.setDefault();
	}

	protected EnumHAlign(String id) {
		super(id);
	}
}
