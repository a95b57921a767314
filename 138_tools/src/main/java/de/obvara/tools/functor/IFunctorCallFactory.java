package de.obvara.tools.functor;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the call for performing a functor in a context.
 */
public interface IFunctorCallFactory {

	/**
	 * Fails with ObjectCreationException when no call can be built for the context.
	 */
	public IFunctorCall createFunctorCall(IFunctor<?> functor, Object context, IArgs args)
			throws ObjectCreationException;

}
