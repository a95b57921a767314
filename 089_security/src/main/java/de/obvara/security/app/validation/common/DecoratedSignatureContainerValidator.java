package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

/**
 * Base implementation to solely decorate
 * {@link ISignatureContainerValidator} instances..
 * <p>
 * Using the decoration mechanism when implementing a
 * {@link ISignatureContainerValidator} allows composite class hierarchies to be
 * defined.
 * <p>
 * The validation state calculated by the basic validator is passed through the
 * attached reviewers for a second or final decision logic.
 * <p>
 * Reviewers for obtaining the final validation state can be added and removed
 * dynamically at runtime.
 * 
 */
public class DecoratedSignatureContainerValidator
		extends
		DecoratedValidator<ISignatureContainer, IVSSignatureContainer, ISignatureContainerValidator, IReviewer<ISignatureContainer, IVSSignatureContainer>>
		implements ISignatureContainerValidator {

	/**
	 * Construct a signature container validator composite with basicValidator as
	 * the base instance for the first state calculation.
	 * 
	 * @param basicValidator
	 */
	public DecoratedSignatureContainerValidator(
			ISignatureContainerValidator basicValidator) {
		super(basicValidator);
	}

	/**
	 * The basic validator computes the first state, and the reviewers then refine it one after
	 * another in the order they were added.
	 */
	public IVSSignatureContainer validate(
			ISignatureContainer signatureContainer, IDigest calculatedDigest,
			IValidationParameters params) {
		// The digest is used only here; reviewers see the container and the state.
		IVSSignatureContainer state = getBasicValidator().validate(
				signatureContainer, calculatedDigest, params);
		return review(signatureContainer, state, params);
	}
}
