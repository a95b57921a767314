package de.obvara.security.app.decryption;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509Certificate;

/**
 * A security application that decrypts data (typically a content encryption key) with the private
 * key of a device.
 */
public interface IDecryptor extends ISecurityApplication {

	/**
	 * @return The plain data of <code>encryptedData</code>.
	 * @throws SecurityApplicationException
	 */
	public IDecryptedData decrypt(IEncryptedData encryptedData) throws SecurityApplicationException;

	/**
	 * @return The certificate of the decryption key, null if not known.
	 */
	public IX509Certificate getCertificate();

}
