package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;

/**
 * The signer attributes attribute: certified and claimed attributes of the signer.
 */
public class SignerAttributesAttribute implements ISignerAttributesAttribute {

	private final IX509AttributeCertificate[] certifiedAttributes;

	private final IX509Attribute[] claimedAttributes;

	/**
	 * Both arrays are stored as given, without copies or null checks. Callers share them with this
	 * object, and either kind of attribute may be absent.
	 */
	public SignerAttributesAttribute(IX509AttributeCertificate[] certifiedAttributes, IX509Attribute[] claimedAttributes) {
		super();
		this.certifiedAttributes = certifiedAttributes;
		this.claimedAttributes = claimedAttributes;
	}

	@Override
	public IX509AttributeCertificate[] getCertifiedAttributes() {
		return certifiedAttributes;
	}

	@Override
	public IX509Attribute[] getClaimedAttributes() {
		return claimedAttributes;
	}

	@Override
	public String getOID() {
		return OID;
	}

}
