package de.obvara.pdf.app.acroform;

import de.obvara.pdf.pd.PDAcroFormField;

/**
 * Changes the values of the form fields of a document the way an interactive form does: the value
 * is stored, appearances are updated and dependent fields recalculated.
 */
public interface IFormHandler {

	/**
	 * Recalculate the fields in the calculation order of the form.
	 */
	public void recalculate();

	/**
	 * Set the value of <code>field</code>: a String (or any object, by its string form) for text,
	 * choice and button fields, a {@link de.obvara.pdf.pd.PDSignature} for signature fields.
	 */
	public void setFieldValue(PDAcroFormField field, Object value);
}
