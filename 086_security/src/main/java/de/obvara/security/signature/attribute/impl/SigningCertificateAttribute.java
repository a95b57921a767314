package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;

/**
 * The signing certificate attribute (ESS, version 1 or 2): identifies the signer certificate.
 */
public class SigningCertificateAttribute implements ISigningCertificateAttribute {

	private final ISigningCertificate[] signingCertificates;

	/**
	 * The array is kept as given, so changes made by the caller or by a receiver show through.
	 */
	public SigningCertificateAttribute(ISigningCertificate[] signingCertificates) {
		super();
		this.signingCertificates = signingCertificates;
	}

	@Override
	public ISigningCertificate[] getSigningCertificates() {
		return signingCertificates;
	}

	@Override
	public String getOID() {
		return OID;
	}

}
