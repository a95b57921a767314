package de.obvara.cloudsuite.gears.model.persistence.file;

import de.obvara.cloudsuite.gears.model.entity.common.IEntity;
import de.obvara.cloudsuite.gears.model.persistence.common.CommonEntityDao;

/**
 * Dao for entity persistence with flat files in a directory
 * 
 * @param <T>
 *            The basic implementation type of the entity.
 */
abstract public class FileEntityDao<T extends IEntity> extends CommonEntityDao<T> {

	/**
	 * No state of its own; all behavior comes from concrete subclasses.
	 */
	public FileEntityDao() {
	}

}
