/*
 * Takes a subject and its validation state and returns a state of the same type under the given
 * parameters.
 */
package de.obvara.security.app.validation;

import de.obvara.security.validation.IValidationState;

public interface IReviewer<S, T extends IValidationState> {

	public T review(S subject, T state, IValidationParameters validationParameters);

}
