/*
 * Enumerates the four page rotations, each keyed by its degree count as a string id and holding
 * that count as an int, with None (0) as the default.
 */
package com.rentatix.document.pdf;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Possible values for the Page Rotation value
 * 
 */
public class EnumRotation extends EnumItem {
	final public static EnumMeta META = EnumItem.getMeta(EnumRotation.class);

	final public static EnumRotation None = new EnumRotation("0", 0); //$NON-NLS-1$

	final public static EnumRotation Ninty = new EnumRotation("90", 90); //$NON-NLS-1$

	final public static EnumRotation OneEighty = new EnumRotation("180", 180); //$NON-NLS-1$

	final public static EnumRotation TwoSeventy = new EnumRotation("270", 270); //$NON-NLS-1$

	static {
		None.setDefault();
	}

	private int degrees;

	/**
	 * The id must be the decimal form of degrees, because PDFDocumentType looks items up by
	 * converting its integer rotation argument to a string, e.g. 90 becomes "90", which selects
	 * Ninty.
	 */
	public EnumRotation(String id, int degrees) {
		super(id);
		this.degrees = degrees;
	}

	public int getDegrees() {
		return degrees;
	}
}
