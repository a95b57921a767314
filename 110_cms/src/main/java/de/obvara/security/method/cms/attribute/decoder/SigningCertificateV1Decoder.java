/*
 * Plugs the version-1 signing-certificate factory into the inherited
 * CommonSigningCertificateDecoder and reports this variant's attribute OID.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeSigningCertificate;
import de.obvara.asn1.model.ASN1Based;

public class SigningCertificateV1Decoder extends CommonSigningCertificateDecoder {

	@Override
	protected ASN1Based.Factory getFactory() {
		return AttributeSigningCertificate.FACTORY;
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.12";
	}

}
