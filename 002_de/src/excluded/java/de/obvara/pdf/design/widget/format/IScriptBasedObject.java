package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.pd.PDAcroFormField;

/**
 * An object that consists of JS scripts associated to a PDF Acroform field.
 * 
 */
public interface IScriptBasedObject {
	/**
	 * return the type of this implementation.
	 * 
	 */
	public String getType();

	/**
	 * Commit the definition of the object to the PDF data model.
	 * 
	 */
	public void commit(PDAcroFormField field);

	/**
	 * <b>Release the definition of the object from the PDF data model.</b>
	 * <p>
	 * This means basically to remove all references to this implementation
	 * objects from the PDF.
	 * 
	 */
	public void release(PDAcroFormField field);

}
