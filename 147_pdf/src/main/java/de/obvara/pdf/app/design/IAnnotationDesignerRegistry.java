package de.obvara.pdf.app.design;

import de.obvara.pdf.cos.COSName;

/**
 * The registry of the {@link IAnnotationDesigner} instances by annotation subtype.
 */
public interface IAnnotationDesignerRegistry {

	/**
	 * The designer for <code>type</code>, or null.
	 */
	public IAnnotationDesigner lookupAnnotationDesigner(COSName type);

	/**
	 * Register <code>designer</code> for the type it declares.
	 */
	public void registerAnnotationDesigner(IAnnotationDesigner designer);
}
