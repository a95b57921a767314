package de.obvara.cloudsuite.gears.model.entity.common;

/**
 * Basic implementation for an entity.
 * <p>
 * The default {@link #toString()} is mapped to serialization of the whole entity
 * structure. Pojo entities may of course overwrite this method.
 */
public abstract class CommonEntity implements IEntity {

	@Override
	public String toString() {
		// Any entity that extends this class prints as a pretty-printed JSON string of all its
		// serializable properties.
		return EntityTools.toString(this);
	}
}
