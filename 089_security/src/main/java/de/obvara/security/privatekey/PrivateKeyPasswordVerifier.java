package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * Checks a password against the private key of a certificate by trying to unlock the key with it.
 */
public class PrivateKeyPasswordVerifier {

	private final IX509PublicKeyCertificate certificate;

	public PrivateKeyPasswordVerifier(IX509PublicKeyCertificate certificate) {
		super();
		this.certificate = certificate;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * @return true if <code>password</code> unlocks the private key of the certificate; false if
	 *         the key can't be recovered with it or the certificate's provider holds no key.
	 * @throws IOException
	 *             if the key store can't be read for another reason.
	 */
	public boolean isValid(Secret password) throws IOException {
		try {
			// The constant provider hands the key provider exactly this password.
			PrivateKey key = PrivateKeyTools.getPrivateKey(certificate,
					new ConstantPasswordProvider(password));
			// A null key means no provider holds it, which counts as not valid.
			return key != null;
		} catch (UnrecoverableKeyException e) {
			// Only an unrecoverable key counts as a wrong password; an IOException still reaches
			// the caller.
			return false;
		}
	}

}
