/*
 * Combines signed-document access and a validation state with a list of validation states for each
 * container.
 */
package de.obvara.security.document.validation;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;

import java.util.List;

public interface IVSDocument
		extends
			ISignedDocumentProvider,
			IValidationState {
	
	List<IVSSignatureContainer> getSignatureContainerStates();

}
