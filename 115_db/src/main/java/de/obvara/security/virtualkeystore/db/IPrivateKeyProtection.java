/*
 * Defines a pair of operations that turn a private key into a stored, password-protected form and
 * back. createDBKey checks that decrypt restores what encrypt produced.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.tools.crypto.Secret;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public interface IPrivateKeyProtection {

	public PrivateKey decrypt(IWrappedPrivateKey privateKey, Secret password)
			throws GeneralSecurityException;

	public IWrappedPrivateKey encrypt(PrivateKey privateKey, Secret password)
			throws GeneralSecurityException;

}
