package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;

/**
 * The certificate values attribute: the certificates embedded as validation data.
 */
public class CertificateValuesAttribute implements ICertificateValuesAttribute {

	private final IX509PublicKeyCertificate[] certificates;

	/**
	 * The array is stored and returned as the same instance, with no copy and no null check.
	 */
	public CertificateValuesAttribute(IX509PublicKeyCertificate[] certificates) {
		super();
		this.certificates = certificates;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificateValues() {
		return certificates;
	}

	@Override
	public String getOID() {
		return OID;
	}

}
