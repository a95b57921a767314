package com.rentatix.security.certificate.export;

import de.obvara.tools.crypto.Secret;

import java.security.PrivateKey;

/**
 * Deferred access to the private key of an exported certificate: the key is fetched only when
 * an exporter needs it and the user has given the password.
 */
public interface IKeyAccess {

	/**
	 * The private key, unlocked with <code>secret</code>.
	 * 
	 * @throws Exception
	 *             if there is no key or the secret does not unlock it
	 */
	public PrivateKey getKey(Secret secret) throws Exception;

	/**
	 * True if <code>secret</code> unlocks the key.
	 */
	public boolean verifyPassword(Secret secret);
}
