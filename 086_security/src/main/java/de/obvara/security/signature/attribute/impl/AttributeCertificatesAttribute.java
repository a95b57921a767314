package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.signature.attribute.IAttributeCertificatesAttribute;

/**
 * The attribute certificates attribute: attribute certificates of the signer.
 */
public class AttributeCertificatesAttribute implements IAttributeCertificatesAttribute {

	private final IX509AttributeCertificate[] attributeCertificates;

	/**
	 * The array is stored without a copy and returned as the same instance, so changes on either
	 * side show through.
	 */
	public AttributeCertificatesAttribute(IX509AttributeCertificate[] attributeCertificates) {
		super();
		this.attributeCertificates = attributeCertificates;
	}

	@Override
	public IX509AttributeCertificate[] getAttributeCertificates() {
		return attributeCertificates;
	}

	@Override
	public String getOID() {
		return OID;
	}

}
