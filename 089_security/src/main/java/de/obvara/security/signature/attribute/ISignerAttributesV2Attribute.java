/*
 * Declares the same certified and claimed signer-attribute getters as ISignerAttributesAttribute
 * under a different OID constant, without extending that interface.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;

public interface ISignerAttributesV2Attribute extends IAttribute {

	public static final String OID = "0.4.0.19122.1.1";

	public IX509AttributeCertificate[] getCertifiedAttributes();

	public IX509Attribute[] getClaimedAttributes();
}
