/*
 * Configuration with its own attributes that adds a path string to the config data.
 */
package de.obvara.service.api;

import de.obvara.tools.attribute.IAttributeSupport;

public interface IServiceContext extends IConfig, IAttributeSupport {

	public String getPath();

}
