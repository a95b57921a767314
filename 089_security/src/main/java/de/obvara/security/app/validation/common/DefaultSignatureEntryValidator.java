package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;

/**
 * Base implementation of a signature entry validator.
 * <p>
 * This implementation delegates all work to a
 * {@link ISignatureEntryValidator} obtained from a
 * {@link SignatureEntryValidatorFactory} for the
 * {@link ISignatureEntry} to be validated.
 * 
 */
public class DefaultSignatureEntryValidator implements
		ISignatureEntryValidator {

	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest calculatedDigest, IValidationParameters params) {
		// Fresh empty args on every call, so no caller settings reach the factory.
		ISignatureEntryValidator validator = SignatureEntryValidatorFactory
				.get().createValidator(signatureEntry, Args.create());
		return validator.validate(signatureEntry, calculatedDigest, params);
	}

}
