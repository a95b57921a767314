package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The placement of a text block relative to an icon: side by side
 * (horizontal) or one above the other (vertical).
 */
public class EnumBlockLayout extends EnumItem {

	public static final EnumMeta<EnumBlockLayout> META = getMeta(EnumBlockLayout.class);

	/**
	 * There is no setDefault, so TEXT_ABOVE_ICON, the first item, is the default. Weights 0 to 3
	 * follow declaration order.
	 */
	public static final EnumBlockLayout TEXT_ABOVE_ICON = new EnumBlockLayout("textAboveIcon", false); //$NON-NLS-1$

	public static final EnumBlockLayout TEXT_BELOW_ICON = new EnumBlockLayout("textBelowIcon", false); //$NON-NLS-1$

	public static final EnumBlockLayout TEXT_LEFT_OF_ICON = new EnumBlockLayout("textLeftOfIcon", true); //$NON-NLS-1$

	public static final EnumBlockLayout TEXT_RIGHT_OF_ICON = new EnumBlockLayout("textRightOfIcon", true); //$NON-NLS-1$

	private final boolean horizontal;

	protected EnumBlockLayout(String id, boolean horizontal) {
		// The item already sits in META when horizontal is assigned, so it reads false until this
		// line runs.
		super(id);
		this.horizontal = horizontal;
	}

	/**
	 * <code>true</code> if text and icon are side by side.
	 */
	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * <code>true</code> if text and icon are one above the other.
	 */
	public boolean isVertical() {
		return !horizontal;
	}
}
