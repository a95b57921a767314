/*
 * References a signing certificate by its digest together with the issuer name and serial number,
 * and also extends IDigestSupport.
 */
package de.obvara.security.signature.attribute;

import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;

import java.math.BigInteger;

public interface ISigningCertificate extends IDigestSupport {

	public IDigest getDigest();

	public String getIssuerName();

	public BigInteger getSerialNumber();

}
