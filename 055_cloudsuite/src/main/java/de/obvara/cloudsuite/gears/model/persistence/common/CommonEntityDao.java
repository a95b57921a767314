package de.obvara.cloudsuite.gears.model.persistence.common;

import de.obvara.cloudsuite.gears.model.entity.common.IEntity;
import de.obvara.cloudsuite.gears.model.entity.common.IEntityDao;

/**
 * Implement some framework level functionality
 * 
 * @param <T>
 *            The basic implementation type of the entity.
 */
abstract public class CommonEntityDao<T extends IEntity> implements IEntityDao<T> {

	/**
	 * Converter applied to keys before they reach the concrete lookup; null until a subclass or
	 * the container sets one.
	 */
	private IKeyConverter keyConverter;

	public IKeyConverter getKeyConverter() {
		return keyConverter;
	}

	public void setKeyConverter(IKeyConverter keyToStringConverter) {
		this.keyConverter = keyToStringConverter;
	}
}
