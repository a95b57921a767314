package de.obvara.tools.ntp.auth;

import java.security.NoSuchAlgorithmException;

/**
 * A key map for different ntp authenticators
 */
public interface INTPKeyMap {

	/**
	 * Create an authenticator for <code>keyId</code>.
	 * 
	 * The method is allowed to return a new instance everytime or to cache it itself.
	 * 
	 * @param keyId
	 * @return An authenticator itsef
	 * @throws NoSuchAlgorithmException
	 * @throws IllegalArgumentException
	 *             If <code>keyId</code> could not be mapped to a key definition
	 */
	INTPAuthenticator createAuthenticator(int keyId) throws NoSuchAlgorithmException;

}
