/*
 * Reference to an annotation that already exists in a document. Its refresh rebinds the reference
 * to the document's current stored object with the same object and generation number.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;

public class ExistingAnnotationReference extends CommonMarkupReference {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public ExistingAnnotationReference(PDAnnotation annotation) {
		super(annotation);
	}

	public ExistingAnnotationReference(PDDocument doc) {
		super(doc);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality needs an ExistingAnnotationReference as well as superclass equality, so a
		// NewAnnotationReference is never equal to one; hashCode stays the superclass one.
		return (obj instanceof ExistingAnnotationReference) && super.equals(obj);
	}

	public String getLabel() {
		String fieldName = getUniqueName();
		return Msg.getString("ExistingAnnotationReference.label", fieldName); //$NON-NLS-1$
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public boolean isNew() {
		return false;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (basicGetAnnotation() == null) {
			return;
		}
		COSIndirectObject oldRef = basicGetAnnotation().cosGetObject()
				.getIndirectObject();
		// Without an indirect object there is no object number to look up, so the current
		// annotation is kept.
		if (oldRef == null) {
			// we do not support refresh in non-stored annotations.
			return;
		}
		COSIndirectObject newRef = getDocument().cosGetDoc().stGetDoc()
				.getObjectReference(oldRef.getObjectNumber(),
						oldRef.getGenerationNumber());
		// The annotation wrapper is rebuilt from the dereferenced stored object and replaces the
		// previous one.
		setAnnotation(PDAnnotation.META.createFromCos(newRef
				.dereference()));
	}

}
