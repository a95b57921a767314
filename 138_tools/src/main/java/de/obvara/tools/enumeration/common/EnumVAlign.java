package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Vertical alignment of content within a box.
 */
public class EnumVAlign extends EnumItem {

	public static final EnumMeta<EnumVAlign> META = getMeta(EnumVAlign.class);

	public static final EnumVAlign TOP = new EnumVAlign("top"); //$NON-NLS-1$

	public static final EnumVAlign CENTER = new EnumVAlign("center"); //$NON-NLS-1$

	public static final EnumVAlign BOTTOM = new EnumVAlign("bottom"); //$NON-NLS-1$

	static {
		// CENTER becomes the default even though TOP is first.
		CENTER.setDefault();
	}

	protected EnumVAlign(String id) {
		super(id);
	}
}
