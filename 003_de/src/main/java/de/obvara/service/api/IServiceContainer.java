package de.obvara.service.api;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * The container hosting {@link IService} instances.
 * 
 */
public interface IServiceContainer extends IAttributeSupport {

	/**
	 * Identifier of this container.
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
