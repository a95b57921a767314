package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.PrivateKey;

/**
 * A private key together with its certificate, for instance a freshly created self-signed
 * identity.
 */
public class KeyCertificatePair {

	private final PrivateKey privateKey;

	private final IX509PublicKeyCertificate certificate;

	public KeyCertificatePair(PrivateKey privateKey, IX509PublicKeyCertificate certificate) {
		super();
		this.privateKey = privateKey;
		this.certificate = certificate;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * @return The certificate chain stored with the key: the certificate alone.
	 */
	public IX509PublicKeyCertificate[] getCertificateChain() {
		// A new one-element array on each call, so callers may change it without affecting this
		// pair; no issuer certificates are included.
		return new IX509PublicKeyCertificate[] { certificate };
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

}
