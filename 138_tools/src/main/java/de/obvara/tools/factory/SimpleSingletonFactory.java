package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;

/**
 * A factory that always gives the same object.
 * 
 * @param <T>
 *            The type of the object
 */
public class SimpleSingletonFactory<T> extends CommonFactory<T> {

	private final T object;

	/**
	 * The type is given separately, so a null object still has a result type.
	 */
	private final Class<T> resultType;

	public SimpleSingletonFactory(Class<T> resultType, T object) {
		super();
		this.resultType = resultType;
		this.object = object;
	}

	@Override
	public T createInstance(IArgs args) {
		// args is ignored. Every call returns the same object, which may be null.
		return object;
	}

	/**
	 * The object given by this factory.
	 */
	public T getObject() {
		return object;
	}

	@Override
	public Class<T> getResultType() {
		return resultType;
	}

}
