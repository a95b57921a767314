package de.obvara.security.signature.common;

/**
 * The result of a signature operation of a device or signer: the encoded signature value.
 */
public interface ISignatureData {

	/**
	 * The encoded signature value, for example the PKCS#1 block, the ECDSA signature or a complete
	 * CMS structure, depending on the signer.
	 * 
	 * @return The encoded signature value
	 */
	public byte[] getEncodedSignature();

}
