/*
 * References a field already in the document, identified by its qualified name in the attribute
 * map. createField delegates to the name lookup, so the first getField finds the field.
 * createInContext accepts only the reference's own document. refresh rebinds the cached annotation
 * and field to the objects that the document's store holds under the same object and generation
 * numbers.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.widget.WidgetFactory;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;

import java.util.HashMap;

/**
 * A reference to an existing pdf field.
 * 
 */
public class ExistingFieldReference extends CommonFieldReference {

	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param other
	 * @param doc
	 */
	protected ExistingFieldReference(CommonFieldReference other, PDDocument doc) {
		super(other, doc);
	}

	/**
	 * @param pdField
	 * @param pdAnnotation
	 */
	public ExistingFieldReference(PDAcroFormField pdField,
			PDAnnotation pdAnnotation) {
		super(pdField, pdAnnotation);
		// A fresh attribute map holds only the field name, which detectField later uses to find
		// the field again.
		setAttributes(new HashMap());
		WidgetFactory.setFieldName(getAttributes(), pdField
				.getQualifiedName());
	}

	/**
	 * @param doc
	 */
	public ExistingFieldReference(PDDocument doc) {
		super(doc);
	}

	@Override
	protected PDAcroFormField createField() {
		return detectField();
	}

	public IFieldReference createInContext(PDDocument doc) {
		if (doc != getDocument()) {
			throw new IllegalArgumentException();
		}
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		// The type check comes first, so any object that is not an existing field reference never
		// compares equal.
		return (obj instanceof ExistingFieldReference) && super.equals(obj);
	}

	public String getLabel() {
		String name = WidgetFactory.getFieldName(getAttributes());
		return Msg.getString("ExistingFieldReference.label", name);
	}

	public boolean isNew() {
		return false;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (basicGetAnnotation() != null) {
			COSIndirectObject iObject = basicGetAnnotation().cosGetObject()
					.getIndirectObject();
			if (iObject == null) {
				// An annotation without an indirect object cannot be looked up again; the method
				// then returns without refreshing the field either.
				return;
			}
			COSIndirectObject refObject = getDocument().cosGetDoc().stGetDoc()
					.getObjectReference(iObject.getObjectNumber(),
							iObject.getGenerationNumber());
			setAnnotation((PDAnnotation) PDAnnotation.META
					.createFromCos(refObject.dereference()));
		}
		if (basicGetField() != null) {
			COSIndirectObject iObject = basicGetField().cosGetObject()
					.getIndirectObject();
			if (iObject == null) {
				return;
			}
			COSIndirectObject refObject = getDocument().cosGetDoc().stGetDoc()
					.getObjectReference(iObject.getObjectNumber(),
							iObject.getGenerationNumber());
			setField((PDAcroFormField) PDAcroFormField.META
					.createFromCos(refObject.dereference()));
		}
	}

}
