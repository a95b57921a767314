package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.model.persistence.pojo.PojoEntityDao;

/**
 * A {@link IPrincipalDao} implementation based on a {@link PojoEntityDao}.
 * 
 */
public class PojoPrincipalDao extends PojoEntityDao<IPrincipal> implements IPrincipalDao {
}
