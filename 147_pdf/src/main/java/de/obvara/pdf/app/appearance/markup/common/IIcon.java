package de.obvara.pdf.app.appearance.markup.common;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDMarkupAnnotation;

/**
 * A named icon that draws the appearance of a markup annotation (for example a text note).
 */
public interface IIcon {

	/**
	 * Draw the icon as the normal appearance of <code>annotation</code>. <code>appearance</code>
	 * is reused when given, else a new one is created; the appearance is returned.
	 */
	public PDAppearance createAppearance(PDMarkupAnnotation annotation, PDAppearance appearance);

	/**
	 * The icon name as used in the annotation's /Name entry.
	 */
	public COSName getName();
}
