package de.obvara.security.app.crypt;

/**
 * Save infos for an InOriginator structure.
 * 
 */
public interface IOriginator {
	/**
	 * Encoded public key bytes.
	 */
	public byte[] getPublicKey();

	public String getPublicKeyAlgorithm();
}
