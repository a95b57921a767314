/*
 * Singleton factory that builds a plain ValidationContext wired with default container, container
 * entry and signature entry validators. Each default validator delegates to a type-specific
 * validator factory, and the inherited createValidationContext makes each new context the current
 * one.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.IArgs;

/**
 * Factory for the default validation context
 * 
 */
@SingletonClass
public class DefaultValidationContextFactory extends
		CommonValidationContextFactory {

	private static final DefaultValidationContextFactory Instance = new DefaultValidationContextFactory();

	/**
	 * These three validators are static and shared by every context this factory creates, so any
	 * state they keep is seen by all of those contexts.
	 */
	private static final ISignatureContainerValidator DEFAULT_SIGNATURECONTAINERVALIDATOR = new DefaultSignatureContainerValidator();

	private static final ISignatureContainerEntryValidator DEFAULT_SIGNATURECONTAINERENTRYVALIDATOR = new DefaultSignatureContainerEntryValidator();

	private static final ISignatureEntryValidator DEFAULT_SIGNATUREENTRYVALIDATOR = new DefaultSignatureEntryValidator();

	/**
	 * Returns the one instance, created when the class is loaded.
	 */
	public static DefaultValidationContextFactory get() {
		return Instance;
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		ValidationContext context = new ValidationContext();

		context.setSignatureContainerValidator(DEFAULT_SIGNATURECONTAINERVALIDATOR);
		context.setSignatureContainerEntryValidator(DEFAULT_SIGNATURECONTAINERENTRYVALIDATOR);
		context.setSignatureEntryValidator(DEFAULT_SIGNATUREENTRYVALIDATOR);

		return context;
	}
}
