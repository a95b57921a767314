package de.obvara.security.certificate;

/**
 * An abstraction carrying a public key, the certificate of which may be
 * verified by a trust base.
 */
public interface IX509PublicKeyCertificateOwner {

	/**
	 * Returns the certificate holding this owner's public key, for checking against a trust base.
	 */
	IX509PublicKeyCertificate getX509PublicKeyCertificate();

}
