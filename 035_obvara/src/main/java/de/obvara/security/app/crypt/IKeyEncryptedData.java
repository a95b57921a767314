package de.obvara.security.app.crypt;

/**
 * This interface defines the contract for objects holding encrypted information
 * in the {@link ISecurityApplication} with a symmetric key encryption.
 * 
 * 
 */
public interface IKeyEncryptedData extends IEncryptedData {

	/**
	 * @return the key
	 */
	public byte[] getKey();
}
