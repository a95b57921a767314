/*
 * Holds the stored form of a private key as plain values for the IPrivateKeyProtection
 * implementations. The arrays are kept and returned as given, without copying.
 */
package de.obvara.security.virtualkeystore.db;

public class WrappedPrivateKey implements IWrappedPrivateKey {

	private byte[] data;

	private String keyAlgorithm;

	private String encryptionAlgorithm;

	private byte[] encryptionAlgorithmParameters;

	/**
	 * Leaves the encryption parameters null, as NoopPrivateKeyProtection uses it, since that
	 * scheme needs none.
	 */
	public WrappedPrivateKey(byte[] data, String keyAlgorithm,
			String encryptionAlgorithm) {
		this.data = data;
		this.keyAlgorithm = keyAlgorithm;
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public WrappedPrivateKey(byte[] data, String keyAlgorithm,
			String encryptionAlgorithm, byte[] encryptionAlgorithmParameters) {
		this.data = data;
		this.keyAlgorithm = keyAlgorithm;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.encryptionAlgorithmParameters = encryptionAlgorithmParameters;
	}

	@Override
	public byte[] getData() {
		return this.data;
	}

	@Override
	public String getEncryptionAlgorithm() {
		return this.encryptionAlgorithm;
	}

	@Override
	public byte[] getEncryptionAlgorithmParameters() {
		return encryptionAlgorithmParameters;
	}

	@Override
	public String getKeyAlgorithm() {
		return this.keyAlgorithm;
	}

}
