package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.IAnnotationReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

/**
 * A model independent reference to an existing or non existing field.
 */
@Deprecated
public interface IFieldReference extends IAnnotationReference {

	/**
	 * Returns a reference usable in the given document, either this one or a copy.
	 */
	public IFieldReference createInContext(PDDocument doc);

	public PDAcroFormField getField();

	public String getFieldName();
}
