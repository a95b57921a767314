package com.rentatix.document.pdf;

import de.obvara.pdf.design.widget.IFieldReference;

import java.util.List;

/**
 * A set of field references.
 * 
 * 
 */
public interface IFieldSet {

	/**
	 * Returns the reference for the named field, or null if none exists.
	 */
	IFieldReference getField(String fieldName);
	
	/**
	 * @return The fields provided by this fieldset.
	 */
	List<IFieldReference> getFields();
}
