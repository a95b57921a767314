package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * Tells whether a private key must be unlocked with a password.
 */
public interface IPasswordProtectionSupport {

	/**
	 * @return true if the private key of <code>certificate</code> is protected by a password.
	 */
	public boolean isPrivateKeyPasswordProtected(IX509PublicKeyCertificate certificate);

}
