package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;

/**
 * An object that may hold an additional actions dictionary (/AA): document
 * catalog, page, form field or annotation.
 */
public interface IAdditionalActionSupport {

	/** The key of the additional actions dictionary. */
	public static final COSName DK_AA = COSName.constant("AA"); //$NON-NLS-1$

	/**
	 * The additional actions, or null.
	 *
	 * @return the additional actions
	 */
	public PDAdditionalActions getAdditionalActions();
}
