package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.digest.IDigest;

/**
 * Base implementation to solely decorate
 * {@link ITimestampValidator} instances..
 * <p>
 * Using the decoration mechanism when implementing a
 * {@link ITimestampValidator} allows composite
 * class hierarchies to be defined.
 * <p>
 * The validation state calculated by the basic validator is passed through the
 * attached reviewers for a second or final decision logic.
 * <p>
 * Reviewers for obtaining the final validation state can be added and removed
 * dynamically at runtime.
 * 
 */
public class DecoratedTimestampValidator
		extends
		DecoratedValidator<ITimestampToken, IVSTimestamp, ITimestampValidator, IReviewer<ITimestampToken, IVSTimestamp>>
		implements ITimestampValidator {

	public DecoratedTimestampValidator(ITimestampValidator basicTimestampValidator) {
		super(basicTimestampValidator);
	}

	/**
	 * Reviewers run after the basic validator, in the order they were added, and each may replace
	 * the state.
	 */
	public IVSTimestamp validate(ITimestampToken timestampToken,
			IDigest calculatedDigest, IValidationParameters parameters) {
		// The digest goes only to the basic validator and is not passed on to the reviewers.
		IVSTimestamp state = getBasicValidator().validate(timestampToken,
				calculatedDigest, parameters);
		return review(timestampToken, state, parameters);
	}

}
