/*
 * Refers to an annotation already stored in the document and labels it by its unique name. On
 * refresh it looks the annotation up again in the document's object table by object and generation
 * number, then replaces the held annotation with a fresh instance built from that object.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;

public class ExistingAnnotationReference extends CommonMarkupReference {
	private static IMessageBundle Msg = PACKAGE.Messages;

	public ExistingAnnotationReference(PDAnnotation annotation) {
		super(annotation);
	}

	public ExistingAnnotationReference(PDDocument document) {
		super(document);
	}

	@Override
	public boolean equals(Object obj) {
		// Requires this class on top of the inherited comparison, so a new-annotation reference is
		// never equal to an existing one.
		return obj instanceof ExistingAnnotationReference && super.equals(obj);
	}

	@Override
	public String getLabel() {
		String uniqueName = getUniqueName();
		return Msg.getString("ExistingAnnotationReference.label", uniqueName); //$NON-NLS-1$
	}

	@Override
	public boolean isNew() {
		return false;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (basicGetAnnotation() != null) {
			COSIndirectObject indirect = basicGetAnnotation().cosGetObject()
					.getIndirectObject();
			if (indirect == null) {
				// annotation is no longer part of document (i.e. removed by
				// somebody else)
				return;
			}
			// The lookup by object and generation number yields the object as the document
			// currently holds it, so the rebuilt annotation shows its present state.
			COSIndirectObject reference = getDocument().cosGetDoc().stGetDoc()
					.getObjectReference(indirect.getObjectNumber(),
							indirect.getGenerationNumber());
			COSObject copy = reference.dereference();
			PDAnnotation clone = (PDAnnotation) PDAnnotation.META
					.createFromCos(copy);
			setAnnotation(clone);
		}
	}

}
