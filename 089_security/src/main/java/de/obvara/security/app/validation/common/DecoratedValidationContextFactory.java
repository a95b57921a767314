package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.tools.functor.IArgs;

/**
 * Implementation of {@link IValidationContextFactory} to decorate the
 * {@link IValidationContext} created by the "basic" implementation of a
 * {@link IValidationContextFactory}.
 * <p>
 * A {@link IValidationContext} to decorate is created by calling
 * {@link #createBasicValidationContext(IArgs)}.
 * <p>
 * After creation, all registered {@link IValidationContextDecorator} are called
 * one after the other and the result is returned.
 */
public class DecoratedValidationContextFactory extends
		ValidationContextFactoryProxy {

	/**
	 * Create a {@link IValidationContextFactory} delegating to a
	 * basicValidationContextFactory, which is called by
	 * {@link #createBasicValidationContext(IArgs)}.
	 * 
	 * @param basicValidationContextFactory
	 */
	public DecoratedValidationContextFactory(
			IValidationContextFactory basicValidationContextFactory) {
		super(basicValidationContextFactory);
	}

	/**
	 * The basic factory may already have set the context as current; the decorated result returned
	 * here is a separate object.
	 */
	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		IValidationContext context = createBasicValidationContext(args);
		// Args are copied onto the context only when it is a CommonValidationContext; other
		// context types do not receive them.
		if (context instanceof CommonValidationContext) {
			((CommonValidationContext) context).setArgs(args);
		}
		IValidationContext resultContext = context;
		// Each decorator wraps the result of the previous one, so the order in the registry
		// decides which decorator ends up outermost.
		for (IValidationContextDecorator decorator : ValidationContextDecoratorRegistry
				.get().getDecorators()) {
			resultContext = decorator.decorate(resultContext, args);
		}
		return resultContext;
	}

}
