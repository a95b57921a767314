package com.rentatix.claptz.common.properties;

/**
 * A plugin outlet for properties page factories to be able to be called by the
 * surrounding framework.
 * 
 */
public interface IPropertiesPageOutlet {

	/**
	 * @return all registered properties page factories.
	 */
	public IPropertiesPageFactory[] getPropertiesPageFactories();

	/**
	 * Get the registered factory matching <code>id</code>
	 * 
	 * @param id
	 *            The identifier
	 * @return The page factory
	 */
	public IPropertiesPageFactory lookupPropertiesPageFactory(String id);

	/**
	 * Register <code>factory</code> with the plugin outlet.
	 * 
	 * @param factory
	 *            factory to register
	 */
	public void registerPropertiesPageFactory(IPropertiesPageFactory factory);

	/**
	 * Unregister <code>factory</code> with the plugin outlet.
	 * 
	 * @param factory
	 *            factory to unregister
	 */
	public void unregisterPropertiesPageFactory(IPropertiesPageFactory factory);
}
