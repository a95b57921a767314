package com.rentatix.document.pdf;

import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.attribute.Attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link IFieldSet} based on the contents of an underlying
 * {@link PDDocument} AcroForm.
 * 
 */
public class DocumentFieldSet implements IFieldSet {
	private final static Attribute ATTR_HANDLE = new Attribute("handle"); //$NON-NLS-1$

	private PDDocument document;

	public DocumentFieldSet(PDDocument document) {
		this.document = document;
	}

	public IFieldReference getField(String fieldName) {
		PDAcroForm form = getForm();
		// A document without an AcroForm has no fields, so lookup returns null.
		if (form == null) {
			return null;
		}
		PDAcroFormField field = form.getField(fieldName);
		if(field==null) {
			return null;
		}
		return getHandle(field);
	}
	
	/**
	 * The handle is cached on the field, so repeated calls return the same object and identity
	 * equality holds.
	 */
	protected IFieldReference getHandle(PDAcroFormField field) {
		// as this field set is formed by the fields in the underlying document,
		// we cache an handle on the field as attribute and return this
		// one...this allows for identity based equality
		IFieldReference handle;
		handle = (IFieldReference) field.getAttribute(ATTR_HANDLE);
		if(handle==null) {
			handle = new ExistingFieldReference(field, null) {
				@Override
				public boolean equals(Object obj) {
					// Equality is identity, which works because each field has only one cached
					// handle.
					return this==obj;
				}
				
				@Override
				public String getLabel() {
					return getField().getQualifiedName();
				}
			};
			field.setAttribute(ATTR_HANDLE, handle);
		}
		return handle;
	}

	protected PDAcroForm getForm() {
		return getDocument().getAcroForm();
	}

	public List<IFieldReference> getFields() {
		PDAcroForm form = getForm();
		// With no AcroForm or no leaf fields an empty list is returned, never null.
		if (form == null) {
			return Collections.emptyList();
		}
		List fields = form.collectLeafFields();
		if (fields == null) {
			return Collections.emptyList();
		}
		List<IFieldReference> result = new ArrayList<IFieldReference>();
		for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
			PDAcroFormField field = (PDAcroFormField) iterator.next();
			// Only leaf fields are listed, each through its cached handle.
			result.add(getHandle(field));
		}
		return result;
	}

	public PDDocument getDocument() {
		return document;
	}

}
