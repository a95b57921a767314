/*
 * Entity DAO whose lookups return IUser objects.
 */
package de.obvara.cloudsuite.gears.model.entity.user;

import de.obvara.cloudsuite.gears.model.entity.common.IEntityDao;

public interface IUserDao extends IEntityDao<IUser> {
	// nothing to do
}
