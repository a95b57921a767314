package de.obvara.tools.functor;

/**
 * Creates functors.
 */
public interface IFunctorFactory {

	/**
	 * Yields a functor of unspecified result type; the factory decides which one.
	 */
	public IFunctor<?> createFunctor();

}
