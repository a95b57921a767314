/*
 * Validates a signature container entry by asking the SignatureContainerEntryValidatorFactory
 * singleton for a validator suited to that entry, then returning that validator's result
 * unchanged.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.CommonSignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureContainerEntryValidatorFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

/**
 * Base implementation of a signature container entry validator.
 */
public class DefaultSignatureContainerEntryValidator extends
		CommonSignatureContainerEntryValidator {

	@Override
	public IVSSignatureContainerEntry validate(
			ISignatureContainerEntry signatureContainerEntry,
			IDigest calculatedDigest, IValidationParameters params) {

		// A new validator is requested on every call, and this validator's getArgs result goes to
		// the factory, so the choice may depend on both the entry and those arguments.
		ISignatureContainerEntryValidator validator = SignatureContainerEntryValidatorFactory
				.get().createValidator(signatureContainerEntry, getArgs());
		return validator.validate(signatureContainerEntry, calculatedDigest,
				params);
	}

}
