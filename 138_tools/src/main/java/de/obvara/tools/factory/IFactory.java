package de.obvara.tools.factory;

import de.obvara.tools.component.IIdentifiable;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates objects from arguments. A factory is known (in the {@link Outlet}) by its id.
 * 
 * @param <T>
 *            The type of the objects created
 */
public interface IFactory<T> extends IIdentifiable {

	/**
	 * Create a new object as described by <code>args</code>.
	 */
	public T createInstance(IArgs args) throws ObjectCreationException;

	/**
	 * A unique id, commonly the fully qualified class name of the factory.
	 */
	@Override
	public String getId();

	/**
	 * The type of the objects created.
	 */
	public Class<? extends T> getResultType();

}
