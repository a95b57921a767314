package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

/**
 * A field definition that can be bound to a document and resolved to a form field.
 */
public interface IFieldDefinition {

	/**
	 * Create a new context dependent lightweight object that concerns this very
	 * field definition plus the information in this very context
	 * 
	 * @param doc
	 *            The context this new descriptor will be valid.
	 * 
	 * @return A new descriptor in the document context.
	 */
	IFieldDefinition createInContext(PDDocument doc);

	/**
	 * @return The document.
	 */
	PDDocument getDocument();

	/**
	 * @return The assigned form field or <code>null</code>.
	 */
	PDAcroFormField getField();

	/**
	 * @return The name of the form field in an existing one.
	 */
	String getFieldName();

	/**
	 * @return The type of form field in an existing one.
	 */
	String getFieldType();

}
