package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;

/**
 * Common superclass for all kinds of certificates.
 * 
 */
public abstract class CommonCertificate extends ASN1Based {

	static public class Factory<T extends CommonCertificate> extends ASN1Based.Factory<T> {
	}

	/**
	 * The {@link Certificate}'s base constructor. We prohibit creation by
	 * clients
	 */
	protected CommonCertificate() {
	}

	/**
	 * Both kinds default to false; each concrete subclass overrides the one it represents.
	 */
	public boolean isAttributeCertificate() {
		return false;
	}

	public boolean isKeyCertificate() {
		return false;
	}

}
