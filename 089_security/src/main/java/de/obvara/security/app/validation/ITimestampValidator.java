/*
 * Validates a timestamp token, given a digest and validation parameters, and returns the outcome
 * as an IVSTimestamp.
 */
package de.obvara.security.app.validation;

import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.digest.IDigest;

public interface ITimestampValidator {
	IVSTimestamp validate(ITimestampToken token, IDigest digest,
			IValidationParameters validationParameters);
}
