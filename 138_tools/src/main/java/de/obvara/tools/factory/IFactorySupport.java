package de.obvara.tools.factory;

/**
 * An object that knows the factory that created it.
 * 
 * @param <T>
 *            The type of objects the factory creates
 */
public interface IFactorySupport<T> {

	/**
	 * The factory that created this object, typed to the objects it creates.
	 */
	public IFactory<T> getFactory();

}
