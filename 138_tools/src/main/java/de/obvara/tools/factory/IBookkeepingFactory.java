package de.obvara.tools.factory;

import java.util.List;

/**
 * A factory that keeps track of the (running) objects it created.
 * 
 * @param <T>
 *            The type of the objects created
 */
public interface IBookkeepingFactory<T> extends IFactory<T> {

	/**
	 * The currently active object, <code>null</code> if none.
	 */
	public T getActive();

	/**
	 * A snapshot of the objects currently kept.
	 */
	public List<T> getInstances();

}
