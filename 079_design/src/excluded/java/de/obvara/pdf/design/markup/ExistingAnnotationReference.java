/*
 * Refers to an annotation that already exists in the document, so isNew always reports false.
 * Equality also requires the other object to be of this class. The label is taken from the message
 * bundle with the unique name filled in. refresh looks the held annotation up again in the
 * document by its object and generation number, so the reference follows whatever object the
 * document now holds under that number.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;

public class ExistingAnnotationReference extends CommonMarkupReference {

	private static IMessageBundle Msg;

	public ExistingAnnotationReference(PDAnnotation annotation) {
		super(annotation);
	}

	public ExistingAnnotationReference(PDDocument doc) {
		super(doc);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ExistingAnnotationReference) {
			return super.equals(obj);
		}
		return false;
	}

	@Override
	public String getLabel() {
		String fieldName = getUniqueName();
		return Msg.getString("ExistingAnnotationReference.label", new Object[] { fieldName });
	}

	@Override
	public boolean isNew() {
		return false;
	}

	@Override
	public void refresh() {
		super.refresh();
		// existing annotation. renew by cos-id
		if (basicGetAnnotation() != null) {
			// An annotation without an indirect object was created and deleted again; it keeps the
			// held instance and skips the lookup.
			COSIndirectObject oldRef = basicGetAnnotation().cosGetObject().getIndirectObject();
			if (oldRef == null) {
				// annotation has been new created and deleted
				return;
			}
			// The same object and generation number are resolved against the document's current
			// object store, and the dereferenced object is wrapped as a fresh annotation.
			COSIndirectObject newRef = getDocument().cosGetDoc().stGetDoc()
					.getObjectReference(oldRef.getObjectNumber(), oldRef.getGenerationNumber());
			setAnnotation(PDAnnotation.META.createFromCos(newRef.dereference()));
		}
	}

	static {
		Msg = PACKAGE.Messages;
	}
}
