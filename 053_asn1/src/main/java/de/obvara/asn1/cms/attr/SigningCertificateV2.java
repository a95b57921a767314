package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;

/**
 * 
 * <pre>
 *   SigningCertificateV2 ::= SEQUENCE {
 *       certs        SEQUENCE OF ESSCertIDv2,
 *       policies     SEQUENCE OF PolicyInformation OPTIONAL}
 * </pre>
 */
public class SigningCertificateV2 extends
		SigningCertificate {

	public static class Factory extends
			SigningCertificate.Factory<SigningCertificateV2> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Makes every inherited accessor build ESSCertIDv2 elements instead of ESSCertID. The policies
	 * field has no accessor here.
	 */
	@Override
	protected ASN1Based.Factory getFactory() {
		return ESSCertIDv2.FACTORY;
	}
}
