package de.obvara.cloudsuite.gears.model.entity.common;

import java.io.IOException;

/**
 * Dao for simple lookup operations.
 */
public interface IEntityDao<T> {

	/**
	 * Lookup an entity, identified by id.
	 * 
	 * @param id
	 *            The id of the entity to be looked up.
	 * 
	 * @return The entity of {@code null}, if no entity could be looked up by the given id.
	 * 
	 * @throws IOException
	 *             An IO Error reading the source occurs.
	 */
	public T lookupItem(Object id) throws IOException;
}
