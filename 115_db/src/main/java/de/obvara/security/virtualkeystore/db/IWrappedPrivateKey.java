/*
 * Carries a private key as stored: the blob, the key algorithm, and the protection algorithm with
 * its parameters.
 */
package de.obvara.security.virtualkeystore.db;

public interface IWrappedPrivateKey {

	public byte[] getData();

	public String getEncryptionAlgorithm();

	public byte[] getEncryptionAlgorithmParameters();

	public String getKeyAlgorithm();
}
