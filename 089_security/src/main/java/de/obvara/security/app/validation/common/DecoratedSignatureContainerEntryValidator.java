package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

/**
 * Base implementation to solely decorate
 * {@link ISignatureContainerEntryValidator}
 * instances..
 * <p>
 * Using the decoration mechanism when implementing a
 * {@link ISignatureContainerEntryValidator} allows composite class hierarchies
 * to be defined.
 * <p>
 * The validation state calculated by the basic validator is passed through the
 * attached reviewers for a second or final decision logic.
 * <p>
 * Reviewers for obtaining the final validation state can be added and removed
 * dynamically at runtime.
 * 
 */
public class DecoratedSignatureContainerEntryValidator
		extends
		DecoratedValidator<ISignatureContainerEntry, IVSSignatureContainerEntry, ISignatureContainerEntryValidator, IReviewer<ISignatureContainerEntry, IVSSignatureContainerEntry>>
		implements ISignatureContainerEntryValidator {

	/**
	 * Construct a signature container entry validator composite with
	 * basicValidator as the base instance for the first state calculation.
	 * 
	 * @param basicValidator
	 */
	public DecoratedSignatureContainerEntryValidator(
			ISignatureContainerEntryValidator basicValidator) {
		super(basicValidator);
	}

	/**
	 * The calculated digest goes only to the basic validator; reviewers receive the entry, the
	 * state and the parameters.
	 */
	public IVSSignatureContainerEntry validate(
			ISignatureContainerEntry signatureContainerEntry,
			IDigest calculatedDigest, IValidationParameters params) {
		// This first state is computed by the basic validator alone, before any reviewer has seen
		// it.
		IVSSignatureContainerEntry state = getBasicValidator().validate(
				signatureContainerEntry, calculatedDigest, params);
		return review(signatureContainerEntry, state, params);
	}
}
