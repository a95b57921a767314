package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A simple default implementation for deriving a ValidationContext Factory.
 * <p>
 * This can be base for using one validation context as a base and just replacing
 * some aspects.
 */
abstract public class ValidationContextFactoryProxy extends CommonValidationContextFactory {

	/**
	 * The wrapped factory whose contexts subclasses take as a base and then adapt.
	 */
	private IValidationContextFactory basicValidationContextFactory;

	protected ValidationContextFactoryProxy(IValidationContextFactory basicValidationContextFactory) {
		super();
		this.basicValidationContextFactory = basicValidationContextFactory;
	}

	/**
	 * Delegates to the wrapped factory with the same arguments, with no further change to the
	 * context.
	 */
	protected IValidationContext createBasicValidationContext(IArgs args) {
		return getBasicValidationContextFactory().createValidationContext(args);
	}

	public IValidationContextFactory getBasicValidationContextFactory() {
		return basicValidationContextFactory;
	}
}
