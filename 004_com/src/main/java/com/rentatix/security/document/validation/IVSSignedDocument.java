package com.rentatix.security.document.validation;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;

import java.util.List;

/**
 * The validation state of an {@link ISignedDocument}.
 * 
 */
public interface IVSSignedDocument extends ISignedDocumentProvider,
		IValidationState {

	/**
	 * Retrieve a list of {@link IVSSignatureContainer} instances that describe
	 * the signature states contained in the document.
	 * 
	 * @return A list describing the signatures in this document
	 */
	public List<IVSSignatureContainer> getSignatureContainerStates();

}
