package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

/**
 * Base implementation to solely decorate
 * {@link ISignatureEntryValidator} instances..
 * <p>
 * Using the decoration mechanism when implementing a
 * {@link ISignatureEntryValidator} allows composite class hierarchies to be
 * defined.
 * <p>
 * The validation state calculated by the basic validator is passed through the
 * attached reviewers for a second or final decision logic.
 * <p>
 * Reviewers for obtaining the final validation state can be added and removed
 * dynamically at runtime.
 * 
 */
public class DecoratedSignatureEntryValidator
		extends
		DecoratedValidator<ISignatureEntry, IVSSignatureEntry, ISignatureEntryValidator, IReviewer<ISignatureEntry, IVSSignatureEntry>>
		implements ISignatureEntryValidator {

	/**
	 * Construct a signature entry validator composite with basicValidator as the
	 * base instance for the first state calculation.
	 * 
	 * @param basicValidator
	 */
	public DecoratedSignatureEntryValidator(
			ISignatureEntryValidator basicValidator) {
		super(basicValidator);
	}

	/**
	 * The basic validator runs first, then each reviewer in turn gets the state left by the one
	 * before.
	 */
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest calculatedDigest, IValidationParameters params) {
		// An empty reviewer list returns this state unchanged.
		IVSSignatureEntry state = getBasicValidator().validate(signatureEntry,
				calculatedDigest, params);
		return review(signatureEntry, state, params);
	}

}
