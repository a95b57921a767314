package de.obvara.cloudsuite.gears.model.entity.common;

/**
 * The most generic data structure in a processing model.
 * <p>
 * Entities are used to model instances, like documents, folders etc. There may be many different implementations at the
 * same time, especially pojos and persistable entities.
 * <p>
 * One of the most important features provided are identification. An id must be unique for a type of instances in the
 * whole organization. This does <em>not</em> include overloaded entities, that "represent" other entities like
 * documents, but add additional properties (for example a content extension).
 */
public interface IEntity {

	/**
	 * A stable and unambiguous identification of this entity in the whole organization
	 *
	 * @return The id.
	 */
	String getId();
}
