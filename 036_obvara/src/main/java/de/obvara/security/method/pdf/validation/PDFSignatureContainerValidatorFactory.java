/*
 * Builds a new PDFSignatureContainerValidator on each call, configured with the given args. The
 * container argument is not consulted.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

public class PDFSignatureContainerValidatorFactory implements
		ISignatureContainerValidatorFactory {

	public ISignatureContainerValidator createValidator(
			ISignatureContainer signatureContainer, IArgs args) {
		PDFSignatureContainerValidator validator=new PDFSignatureContainerValidator();
		// Args are set before returning, so each validator carries only its own configuration.
		validator.setArgs(args);
		return validator;
	}
}
