/*
 * Stores validation states per target object and returns a stored one, or null, for reuse.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.validation.IValidationState;

public interface IStateCachingStrategy {

	public IValidationState getCachedState(Object validationTarget);

	public void cacheState(Object validationTarget, IValidationState validationState);
}
