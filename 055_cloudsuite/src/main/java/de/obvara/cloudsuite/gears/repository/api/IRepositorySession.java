/*
 * A session with attribute support that gives access to its repository.
 */
package de.obvara.cloudsuite.gears.repository.api;

import de.obvara.tools.attribute.IAttributeSupport;

public interface IRepositorySession extends IAttributeSupport {

	IRepository getRepository();

}
