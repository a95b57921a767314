package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

/**
 * Base implementation of a signature container validator.
 * <p>
 * This implementation delegates all work to a
 * {@link ISignatureContainerValidator} obtained from a
 * {@link SignatureContainerValidatorFactory} for the
 * {@link ISignatureContainer} to be validated.
 */
public class DefaultSignatureContainerValidator extends
		ExtendedSignatureContainerValidator {

	protected IVSSignatureContainer basicValidate(
			ISignatureContainer signatureContainer,
			IDigest calculatedDigest, IValidationParameters params) {

		// The concrete validator is chosen per container on every call, so its args come from this
		// instance.
		ISignatureContainerValidator validator = SignatureContainerValidatorFactory
				.get().createValidator(signatureContainer, getArgs());

		IVSSignatureContainer containerState = validator.validate(
				signatureContainer, calculatedDigest, params);

		return containerState;
	}
}
