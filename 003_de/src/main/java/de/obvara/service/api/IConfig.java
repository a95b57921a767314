package de.obvara.service.api;

/**
 * Configuration data in the context of a {@link IServiceContainer}.
 * 
 */
public interface IConfig {

	/**
	 * @return The associated {@link IServiceContainer}
	 */
	public IServiceContainer getServiceContainer();

	/**
	 * @return The id of this config
	 */
	public String getId();

	/**
	 * Get a single {@code String} init parameter.
	 * 
	 * @param name
	 *            The name of the parameter
	 * @return The parameter
	 */
	public String getInitParameter(String name);

	/**
	 * @return The names of all init parameters
	 */
	public String[] getInitParameterNames();

}
