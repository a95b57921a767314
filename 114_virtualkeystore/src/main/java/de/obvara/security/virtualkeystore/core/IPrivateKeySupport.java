package de.obvara.security.virtualkeystore.core;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * Interface for objects that provide an associated private key.
 * 
 */
public interface IPrivateKeySupport {

	/**
	 * @return <code>true</code> if the private key can be exported. The
	 *         implementation should not show a password dialog.
	 */
	public boolean canExportKey();

	/**
	 * Retrieve the private key associated with this object. If the private key
	 * is password protected, the given password must be used.
	 * 
	 * The implementation should open a password dialog if the password is
	 * <code>null</code>.
	 * 
	 * Note that {@link java.security.UnrecoverableKeyException} is thrown as
	 * soon as the wrong password is used for this call. For this case, the
	 * implementation can reset the password to <code>null</code> to cause a
	 * password dialog to be displayed.
	 * 
	 * @param password
	 *            The password to be used for decrypting/authorizing.
	 * @return private key private key associated with this object.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException;
}
