package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocatorSupport;

/**
 * This interface defines the contract for objects holding encrypted information
 * in the {@link ISecurityApplication}
 * 
 * 
 */
public interface IEncryptedData extends ILocatorSupport {

	/**
	 * @return the name of the cipher used for encryption
	 */
	public String getAlgorithmName();

	/**
	 * @return the oid of the cipher used for encryption
	 */
	public String getAlgorithmOID();

	/**
	 * @return The algorithm parameters specified by the ASN.1 sequence.
	 */
	public byte[] getAlgorithmParameters();

}
