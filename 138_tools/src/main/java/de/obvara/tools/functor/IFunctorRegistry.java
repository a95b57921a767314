package de.obvara.tools.functor;

/**
 * A registry of functors known by key.
 */
public interface IFunctorRegistry {

	@SuppressWarnings("rawtypes")
	public IFunctor[] getFunctors();

	/**
	 * Lookup is by key; how a functor's key is derived is left to implementations.
	 */
	@SuppressWarnings("rawtypes")
	public IFunctor lookupFunctor(String key);

	@SuppressWarnings("rawtypes")
	public void registerFunctor(IFunctor functor);

	@SuppressWarnings("rawtypes")
	public void unregisterFunctor(IFunctor functor);

}
