/*
 * Ties the generic POJO entity DAO to IUser items and adds no behaviour.
 */
package de.obvara.cloudsuite.gears.model.entity.user;

import de.obvara.cloudsuite.gears.model.persistence.pojo.PojoEntityDao;

public class PojoUserDao extends PojoEntityDao<IUser> implements IUserDao {

}
