package de.obvara.security.app.encryption;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A security application that encrypts data for the holder of a certificate.
 */
public interface IEncryptor extends ISecurityApplication {

	/**
	 * @return <code>data</code> encrypted for the certificate's key.
	 * @throws SecurityApplicationException
	 */
	public IEncryptedData encrypt(byte[] data) throws SecurityApplicationException;

	/**
	 * @return The certificate of the recipient's key, null if not known.
	 */
	public IX509PublicKeyCertificate getCertificate();

}
