/*
 * Defines the contract for objects that write their scripts onto a form field, report their type
 * name, and release them again.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.pd.PDAcroFormField;

public interface IScriptBasedObject {

	abstract public void commit(PDAcroFormField field);

	abstract public String getType();
	
	public void release(PDAcroFormField field);
}
