/*
 * User entity that exposes a plain password, a password hash and a salt.
 */
package de.obvara.cloudsuite.gears.model.entity.user;

import de.obvara.cloudsuite.gears.model.entity.common.IEntity;

public interface IUser extends IEntity {

	char[] getPassword();

	String getPasswordHash();

	String getSalt();
}
