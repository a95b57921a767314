package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * Supplies a password that is known beforehand.
 */
public class ConstantPasswordProvider implements IPasswordProvider {

	/**
	 * The same Secret instance is returned on every call, and all callers share it.
	 */
	private final Secret password;

	/**
	 * Supplies <code>password</code> (copied; null gives null).
	 */
	public ConstantPasswordProvider(char[] password) {
		this(Secret.hide(password));
	}

	/**
	 * Supplies <code>password</code> (may be null).
	 */
	public ConstantPasswordProvider(Secret password) {
		super();
		this.password = password;
	}

	@Override
	public Secret getPassword() {
		return password;
	}
}
