/*
 * An attribute listing signing-certificate references. It declares two OID strings, OID and
 * OID_V1.
 */
package de.obvara.security.signature.attribute;

public interface ISigningCertificateAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.47";

	public static final String OID_V1 = "1.2.840.113549.1.9.16.2.12";

	public ISigningCertificate[] getSigningCertificates();

}
