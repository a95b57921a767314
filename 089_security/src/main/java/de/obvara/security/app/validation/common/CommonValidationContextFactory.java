/*
 * Builds a validation context through the subclass hook and registers it as the current context
 * before returning it.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Base implementation of {@link IValidationContextFactory}
 * 
 */
public abstract class CommonValidationContextFactory implements
		IValidationContextFactory {

	protected CommonValidationContextFactory() {
		super();
	}

	protected abstract IValidationContext basicCreateValidationContext(IArgs args);

	public IValidationContext createValidationContext(IArgs args) {
		IValidationContext context = basicCreateValidationContext(args);
		// Done after the subclass has fully built the context, so only finished contexts are
		// published as current.
		ValidationContext.setCurrent(context);
		return context;
	}
}
