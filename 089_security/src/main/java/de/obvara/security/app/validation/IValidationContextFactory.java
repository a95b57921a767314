/*
 * Builds a validation context from the supplied arguments.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.functor.IArgs;

public interface IValidationContextFactory {
	IValidationContext createValidationContext(IArgs args);
}
