/*
 * Creates the validation-tree node for a PDF signature entry. Certification signatures get the
 * certification node and all others the plain signature node. The overload with a kind passes it
 * on to the chosen node's constructor.
 */
package com.rentatix.security.method.pdf.validation;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.IStateNodeFactory;

import de.obvara.security.method.pdf.signature.PDFSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFSignatureEntryStateNodeFactory implements IStateNodeFactory {

	@Override
	public IStateNode createNode(IValidationState state)
			throws ObjectCreationException {
		// The validation target's implementation must be a PDFSignatureEntry; any other type fails
		// here with ClassCastException.
		PDFSignatureEntry signature = (PDFSignatureEntry) state
				.getValidationTarget().getImpl();
		if (signature.isCertificationSignature()) {
			return new PDFCertificationEntryStateNode(state);
		} else {
			return new PDFSignatureEntryStateNode(state);
		}
	}

	@Override
	public IStateNode createNode(IValidationState state, String kind)
			throws ObjectCreationException {
		PDFSignatureEntry signature = (PDFSignatureEntry) state
				.getValidationTarget().getImpl();
		if (signature.isCertificationSignature()) {
			return new PDFCertificationEntryStateNode(kind, state);
		} else {
			return new PDFSignatureEntryStateNode(kind, state);
		}
	}

}
