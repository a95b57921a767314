package de.obvara.pdf.app.appearance;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;

/**
 * Creates the appearance streams of an annotation.
 */
public interface IAppearanceCreator {

	/**
	 * Create the appearance for <code>annotation</code>. When <code>ap</code> is given, its entries
	 * are replaced and it is returned, otherwise a new appearance dictionary is created.
	 * 
	 * @param annotation
	 *            the annotation to create the appearance for
	 * @param ap
	 *            an appearance to reuse or null
	 * @return the appearance
	 */
	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance ap);

	/**
	 * The annotation subtype this creator handles, or null when it handles no single type.
	 * 
	 * @return the annotation subtype
	 */
	public COSName getAnnotationType();
}
