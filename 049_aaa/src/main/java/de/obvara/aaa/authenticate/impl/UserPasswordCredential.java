package de.obvara.aaa.authenticate.impl;

import de.obvara.tools.crypto.Secret;

/**
 * A user name with its password; the password is held as a {@link Secret}.
 */
public class UserPasswordCredential extends CommonCredential {

	private final Secret password;

	private final String user;

	public UserPasswordCredential(String user, Secret password) {
		// No spec is passed, so getCredentialSpec() is always null for these credentials.
		super(null);
		this.user = user;
		this.password = password;
	}

	public Secret getPassword() {
		return password;
	}

	/**
	 * The user name as a server expects it; for a plain credential that is the user name itself.
	 */
	public String getQualifiedUserName() {
		return getUser();
	}

	public String getUser() {
		return user;
	}

	/**
	 * Leaves the password out.
	 */
	@Override
	public String toString() {
		// Goes through getQualifiedUserName, so an NTCredential prints as "domain/user"; the
		// password never appears.
		return getClass().getSimpleName() + " [user=" + getQualifiedUserName() + "]";
	}

}
