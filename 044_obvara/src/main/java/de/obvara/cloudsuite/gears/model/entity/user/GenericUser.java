package de.obvara.cloudsuite.gears.model.entity.user;

import de.obvara.cloudsuite.gears.model.entity.common.CommonEntity;

/**
 * A simple pojo representation of a user: its name (which is also its id), password, password hash
 * and salt.
 */
public class GenericUser extends CommonEntity implements IUser {

	private String name;
	private char[] password;
	private String passwordHash;
	private String salt;

	public GenericUser() {
		super();
	}

	/**
	 * The id is the name: renaming a user changes its id, and a null name gives a null id.
	 */
	@Override
	public String getId() {
		return getName();
	}

	public String getName() {
		return name;
	}

	/**
	 * The stored array itself is returned, so writing to it (for example clearing it) changes this
	 * user's password.
	 */
	@Override
	public char[] getPassword() {
		return password;
	}

	@Override
	public String getPasswordHash() {
		return passwordHash;
	}

	@Override
	public String getSalt() {
		return salt;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

}
