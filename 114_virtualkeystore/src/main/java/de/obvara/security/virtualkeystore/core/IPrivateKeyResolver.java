package de.obvara.security.virtualkeystore.core;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * An abstract description of a resolver for private keys.
 * 
 */
public interface IPrivateKeyResolver extends IResolver {

	/**
	 * Retrieve the private key described by the implementation.
	 * 
	 * This method should return <code>null</code> if there is no private key
	 * described and should not open a password dialog if the password is <code>null</code>.
	 * 
	 * @param password
	 *            The password to be used for decrypting/authorizing.
	 * @return The private key described by the implementation, <code>null</code>
	 *         is returned if the private key cannot be resolved.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException;

}
