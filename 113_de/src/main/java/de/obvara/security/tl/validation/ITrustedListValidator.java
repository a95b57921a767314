/*
 * Contract for validating a trusted list under given parameters, which returns an IVSTrustedList
 * result.
 */
package de.obvara.security.tl.validation;

import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.tl.ITrustedList;

public interface ITrustedListValidator {

	public IVSTrustedList validate(ITrustedList trustedList,
			IValidationParameters parameters);
}
