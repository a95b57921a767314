package de.obvara.security.signature.common;

import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;

/**
 * The input of a signature operation: the digest over the data to be signed.
 */
public interface IToBeSignedData extends IDigestSupport {

	/**
	 * The digest to be signed.
	 * 
	 * @return The digest to be signed
	 */
	public IDigest getDigest();

	/**
	 * The digest to be signed, encoded as DER DigestInfo (for example for raw RSA PKCS#1
	 * signatures).
	 * 
	 * @return The encoded digest
	 */
	public byte[] getEncodedDigest();

}
