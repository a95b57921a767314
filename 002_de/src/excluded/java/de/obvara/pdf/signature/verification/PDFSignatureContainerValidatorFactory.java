/*
 * Creates a new PDFSignatureContainerValidator on each call and gives it the args; the container
 * argument is not examined.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

public class PDFSignatureContainerValidatorFactory implements
		ISignatureContainerValidatorFactory {

	@Override
	public ISignatureContainerValidator createValidator(
			ISignatureContainer signatureDiscretOrContainer, IArgs args) {
		PDFSignatureContainerValidator validator = new PDFSignatureContainerValidator();
		validator.setArgs(args);
		return validator;
	}
}
