/*
 * Checked exception through which certificate signers report failures; DefaultCertificateSigner
 * wraps any exception raised while signing in it.
 */
package de.obvara.security.certificate.creation;

public class CertificateSignerException extends Exception {

	public CertificateSignerException() {
		super();
	}

	public CertificateSignerException(String message) {
		super(message);
	}

	public CertificateSignerException(String message, Throwable cause) {
		super(message, cause);
	}

	public CertificateSignerException(Throwable cause) {
		super(cause);
	}

}
