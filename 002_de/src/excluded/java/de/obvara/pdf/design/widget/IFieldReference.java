package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.IAnnotationReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

public interface IFieldReference extends IAnnotationReference {

	/**
	 * Returns a reference usable for doc.
	 */
	public IFieldReference createInContext(PDDocument doc);

	/**
	 * Extract existing field or create new one.
	 * 
	 * @return The field is <code>null</code> when field initialization was not
	 *         possible.
	 */
	public PDAcroFormField getField();
}
