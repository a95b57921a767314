package de.obvara.security.app.authentication;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A security application that proves the holder's identity by signing a challenge with the
 * authentication key of a device.
 */
public interface IAuthenticator extends ISecurityApplication {

	/**
	 * Build the certificate path of the authentication certificate.
	 */
	public void buildCertificatePath();

	/**
	 * @return The authentication certificate first, followed by its issuers.
	 */
	public IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * @return The signature of <code>data</code> (the challenge) made with the authentication key.
	 * @throws SecurityApplicationException
	 */
	public byte[] sign(byte[] data) throws SecurityApplicationException;

}
