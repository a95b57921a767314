package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.model.entity.common.IEntityDao;

/**
 * Dao for principals.
 */
public interface IPrincipalDao extends IEntityDao<IPrincipal> {

}
