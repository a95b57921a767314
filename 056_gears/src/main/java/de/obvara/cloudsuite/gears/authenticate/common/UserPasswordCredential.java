package de.obvara.cloudsuite.gears.authenticate.common;

import de.obvara.aaa.authenticate.impl.CommonCredential;

/**
 * A user name with its password as presented by a client (for example by HTTP basic
 * authentication).
 */
public class UserPasswordCredential extends CommonCredential {

	private final char[] password;

	private final String user;

	public UserPasswordCredential(String user, char[] password) {
		super(null);
		this.user = user;
		// The array is stored as passed, so changes the caller makes to it, such as clearing it,
		// show through getPassword.
		this.password = password;
	}

	public char[] getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Leaves the password out.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + " [user=" + user + "]";
	}

}
