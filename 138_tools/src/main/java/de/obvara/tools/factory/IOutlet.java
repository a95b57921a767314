package de.obvara.tools.factory;

import de.obvara.tools.event.INotificationSupport;

/**
 * The registry of the factories known to the process.
 */
public interface IOutlet extends INotificationSupport {

	/**
	 * Remove all registered factories.
	 */
	public void clear();

	/**
	 * A snapshot of all registered factories.
	 */
	@SuppressWarnings("rawtypes")
	public IFactory[] getFactories();

	/**
	 * All registered factories whose result type is <code>type</code> or a subtype of it (in the
	 * order of registration).
	 */
	public <T> IFactory<T>[] lookupFactories(Class<T> type);

	/**
	 * The factory known as <code>id</code>; a factory class named <code>id</code> (or a class
	 * naming its factory with {@link FactoredBy}) is instantiated and registered on first use.
	 * 
	 * @return the factory, <code>null</code> if none is known
	 */
	@SuppressWarnings("rawtypes")
	public IFactory lookupFactory(String id);

	/**
	 * Register <code>factory</code> under its id, replacing a factory of the same id.
	 */
	@SuppressWarnings("rawtypes")
	public void registerFactory(IFactory factory);

	/**
	 * Register <code>factory</code> under <code>id</code> (which may differ from its own id).
	 */
	@SuppressWarnings("rawtypes")
	public void registerFactory(String id, IFactory factory);

	/**
	 * Remove factory under every id it is registered by, since one factory may be registered under
	 * several ids (see registerFactory(String, IFactory)).
	 */
	@SuppressWarnings("rawtypes")
	public void unregisterFactory(IFactory factory);

	/**
	 * Remove the factory registered under <code>id</code>.
	 */
	public void unregisterFactory(String id);

}
