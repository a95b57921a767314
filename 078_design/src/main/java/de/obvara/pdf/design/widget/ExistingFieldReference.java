/*
 * Deprecated reference to a form field and widget annotation already present in a document, so
 * createField only detects the field and never builds one. The reference stays bound to its
 * document. After the document's object structure has been reloaded, refresh looks up the held
 * annotation and field again by object and generation number.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.widget.WidgetFactory;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;

import java.util.HashMap;

@Deprecated
public class ExistingFieldReference extends CommonFieldReference {
	static private IMessageBundle Msg = PACKAGE.Messages;

	protected ExistingFieldReference(CommonFieldReference ref, PDDocument doc) {
		super(ref, doc);
	}

	public ExistingFieldReference(PDAcroFormField field, PDAnnotation annotation) {
		super(field, annotation);
		// The attributes map is replaced by a fresh one so that the field's qualified name is
		// stored as the field name, which getLabel later reads.
		setAttributes(new HashMap<String, Object>());
		WidgetFactory.setFieldName(getAttributes(), field.getQualifiedName());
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
		// This is an identity test: any other document, even one equal in content, raises
		// IllegalArgumentException, because an existing field cannot be moved.
		if (doc != getDocument()) {
			throw new IllegalArgumentException();
		}
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		// The type check keeps a NewFieldReference with equal base state from comparing equal;
		// hashCode stays the superclass value, which remains consistent because equality also
		// requires super.equals.
		if (!(obj instanceof ExistingFieldReference)) {
			return false;
		}
		return super.equals(obj);
	}

	@Override
	public String getLabel() {
		String fieldName = WidgetFactory.getFieldName(getAttributes());
		return Msg.getString("ExistingFieldReference.label", new Object[] { fieldName }); //$NON-NLS-1$
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public boolean isNew() {
		return false;
	}

	@Override
	/*
	 * Requires a De-Serialize process because the references to the document
	 * target are no more valid.
	 */
	public void refresh() {
		super.refresh();
		// annotation
		if (basicGetAnnotation() != null) {
			COSIndirectObject oldRef = basicGetAnnotation().cosGetObject()
					.getIndirectObject();
			// An annotation without an indirect object cannot be looked up again, and returning
			// here also skips the field step below.
			if (oldRef == null) {
				return;
			}
			COSIndirectObject newRef = getDocument().cosGetDoc().stGetDoc()
					.getObjectReference(oldRef.getObjectNumber(),
							oldRef.getGenerationNumber());
			setAnnotation(PDAnnotation.META.createFromCos(newRef
					.dereference()));
		}
		// field
		if (basicGetField() != null) {
			COSIndirectObject oldRef = basicGetField().cosGetObject()
					.getIndirectObject();
			if (oldRef == null) {
				return;
			}
			COSIndirectObject newRef = getDocument().cosGetDoc().stGetDoc()
					.getObjectReference(oldRef.getObjectNumber(),
							oldRef.getGenerationNumber());
			setField(PDAcroFormField.META.createFromCos(newRef
					.dereference()));
		}
	}
}
