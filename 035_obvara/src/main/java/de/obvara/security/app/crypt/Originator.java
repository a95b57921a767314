/*
 * A mutable holder for an originator's public key bytes and the name of its algorithm. Both start
 * null, and the array is stored and returned without copying.
 */
package de.obvara.security.app.crypt;

/**
 * Save infos for an InOriginator structure.
 * 
 */
public class Originator implements IOriginator {

	private byte[] publicKey;

	private String publicKeyAlgorithm;

	@Override
	public byte[] getPublicKey() {
		return publicKey;
	}

	@Override
	public String getPublicKeyAlgorithm() {
		return publicKeyAlgorithm;
	}

	public void setPublicKey(byte[] pPublicKey) {
		publicKey = pPublicKey;
	}

	public void setPublicKeyAlgorithm(String pPublicKeyAlgorithm) {
		publicKeyAlgorithm = pPublicKeyAlgorithm;
	}

}
