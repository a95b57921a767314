/*
 * An attribute carrying revocation data as two arrays, one of CRLs and one of OCSP responses,
 * identified by the dotted OID string in its OID constant.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

public interface IRevocationValuesAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.24";

	public IX509CRL[] getCRLs();

	public IOCSPResponse[] getOCSPs();

}
