package de.obvara.pdf.xfa.picture;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The categories of picture clauses with a custom pattern.
 */
public class PictureCategoryCustom extends EnumItem {

	public static final EnumMeta<PictureCategoryCustom> META = getMeta(PictureCategoryCustom.class);

	/**
	 * Each id is a category keyword as written before a pattern, as "num" in "num{z9}". NULL and
	 * ZERO are categories named "null" and "zero", not missing values.
	 */
	public static final PictureCategoryCustom TEXT = new PictureCategoryCustom("text"); //$NON-NLS-1$

	public static final PictureCategoryCustom DATE = new PictureCategoryCustom("date"); //$NON-NLS-1$

	public static final PictureCategoryCustom TIME = new PictureCategoryCustom("time"); //$NON-NLS-1$

	public static final PictureCategoryCustom NUM = new PictureCategoryCustom("num"); //$NON-NLS-1$

	public static final PictureCategoryCustom NULL = new PictureCategoryCustom("null"); //$NON-NLS-1$

	public static final PictureCategoryCustom ZERO = new PictureCategoryCustom("zero"); //$NON-NLS-1$

	protected PictureCategoryCustom(String id) {
		super(id);
	}
}
