package de.obvara.pdf.xfa.picture;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The categories of predefined picture clauses ("date.short", "num.currency", ...).
 */
public class PictureCategoryPredefined extends EnumItem {

	public static final EnumMeta<PictureCategoryPredefined> META = getMeta(PictureCategoryPredefined.class);

	/**
	 * Each id is the part before the dot of a predefined name. "datetime" is lower case, unlike
	 * the value type "dateTime".
	 */
	public static final PictureCategoryPredefined DATE = new PictureCategoryPredefined("date"); //$NON-NLS-1$

	public static final PictureCategoryPredefined TIME = new PictureCategoryPredefined("time"); //$NON-NLS-1$

	public static final PictureCategoryPredefined DATETIME = new PictureCategoryPredefined("datetime"); //$NON-NLS-1$

	public static final PictureCategoryPredefined NUM = new PictureCategoryPredefined("num"); //$NON-NLS-1$

	protected PictureCategoryPredefined(String id) {
		super(id);
	}
}
