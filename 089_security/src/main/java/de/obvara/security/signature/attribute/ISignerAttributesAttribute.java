/*
 * An attribute describing the signer in two forms: certified attributes as attribute certificates
 * and claimed attributes as plain X.509 attributes. It is identified by its OID constant.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;

public interface ISignerAttributesAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.18";

	public IX509AttributeCertificate[] getCertifiedAttributes();

	public IX509Attribute[] getClaimedAttributes();

}
