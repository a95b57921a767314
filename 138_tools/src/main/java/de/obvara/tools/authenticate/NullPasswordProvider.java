package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * Supplies no password: every request is answered with null, as if cancelled.
 */
public class NullPasswordProvider implements IPasswordProvider {

	public NullPasswordProvider() {
		super();
	}

	@Override
	public Secret getPassword() {
		// Null is the cancel answer of getPassword, so every request ends as cancelled.
		return null;
	}
}
