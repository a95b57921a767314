package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * A password (or passcode, PIN) alone; held as a {@link Secret}.
 */
public class PasswordCredential implements ICredential {

	/**
	 * Final, so the held Secret cannot be swapped after construction.
	 */
	private final Secret password;

	/**
	 * A credential of <code>password</code> (copied).
	 */
	public PasswordCredential(char[] password) {
		this(Secret.hide(password));
	}

	public PasswordCredential(Secret password) {
		super();
		this.password = password;
	}

	public Secret getPassword() {
		return password;
	}

	/**
	 * Leaves the password out.
	 */
	@Override
	public String toString() {
		// Only the class name, so logging a credential never prints the password.
		return getClass().getSimpleName();
	}
}
