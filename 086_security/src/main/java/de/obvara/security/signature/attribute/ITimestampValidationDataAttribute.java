/*
 * Declares an attribute that carries validation data for a time stamp, namely certificates, CRLs
 * and OCSP responses, each given as an array.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

/**
 * A IAttribute containing TimestampValidationData
 * 
 */
public interface ITimestampValidationDataAttribute extends IAttribute {
	/**
	 * The identifier is the interface's fully qualified class name, not a dotted numeric object
	 * identifier.
	 */
	public static final String OID = ITimestampValidationDataAttribute.class.getName();

	public IX509PublicKeyCertificate[] getCertificateValues();

	public IX509CRL[] getCRLs();

	public IOCSPResponse[] getOCSPs();
}
