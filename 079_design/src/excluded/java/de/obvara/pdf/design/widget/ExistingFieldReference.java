/*
 * Reference to a field that already exists in the target document, identified by its qualified
 * name in the attributes. It finds the field by that name and works only with its own document. On
 * refresh it rebinds the cached annotation and field to the document's objects with the same
 * object and generation numbers.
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
 * A field reference if there exists an <code>AcroFormField</code> matching the
 * reference attributes in the target document.
 * 
 */
public class ExistingFieldReference extends CommonFieldReference {
	private static IMessageBundle Msg = PACKAGE.Messages;

	protected ExistingFieldReference(CommonFieldReference ref, PDDocument doc) {
		super(ref, doc);
	}

	/**
	 * A direct reference to an <code>AcroFormField</code>.
	 */
	public ExistingFieldReference(PDAcroFormField field,
			PDAnnotation annotation) {
		super(field, annotation);
		// A new attribute map holds only the qualified name, which detectField later uses to find
		// the field again.
		setAttributes(new HashMap());
		WidgetFactory.setFieldName(getAttributes(),
				field.getQualifiedName());
	}

	public ExistingFieldReference(PDDocument doc) {
		super(doc);
	}

	@Override
	protected PDAcroFormField createField() {
		return detectField();
	}

	@Override
	public IFieldReference createInContext(PDDocument doc) {
		if (doc != getDocument()) {
			throw new IllegalArgumentException();
		}
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the same concrete type in addition to the base class's equality rules.
		return (obj instanceof ExistingFieldReference) && super.equals(obj);
	}

	@Override
	public String getLabel() {
		String fieldName = WidgetFactory
				.getFieldName(getAttributes());
		return Msg.getString("ExistingFieldReference.label", fieldName); //$NON-NLS-1$
	}

	@Override
	public boolean isNew() {
		return false;
	}

	@Override
	public void refresh() {
		super.refresh();
		// keep cached object references uptodate with respect to the
		// target document
		if (basicGetAnnotation() != null) {
			COSIndirectObject oldRef = basicGetAnnotation().cosGetObject()
					.getIndirectObject();
			if (oldRef == null) {
				// An annotation that is not an indirect object ends the refresh early, so the
				// cached field is not rebound either.
				return;
			}
			// Looks up the document's current object with the same numbers and rebuilds the
			// wrapper from it.
			COSIndirectObject newRef = getDocument().cosGetDoc().stGetDoc()
					.getObjectReference(oldRef.getObjectNumber(),
							oldRef.getGenerationNumber());
			setAnnotation((PDAnnotation) PDAnnotation.META
					.createFromCos(newRef.dereference()));
		}
		if (basicGetField() != null) {
			COSIndirectObject oldRef = basicGetField().cosGetObject()
					.getIndirectObject();
			if (oldRef == null) {
				return;
			}
			// Rebinds the field in the same way, by object and generation number, so later calls
			// see the document's current object.
			COSIndirectObject newRef = getDocument().cosGetDoc().stGetDoc()
					.getObjectReference(oldRef.getObjectNumber(),
							oldRef.getGenerationNumber());
			setField((PDAcroFormField) PDAcroFormField.META
					.createFromCos(newRef.dereference()));
		}
	}

}
