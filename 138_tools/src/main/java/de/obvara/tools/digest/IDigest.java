package de.obvara.tools.digest;

/**
 * The result of a digest (hash) computation: the algorithm name and the
 * digest bytes.
 */
public interface IDigest {

	/**
	 * The name of the digest algorithm, for example "SHA-256"; null if not
	 * known.
	 * 
	 * @return The name of the digest algorithm
	 */
	public String getAlgorithmName();

	/**
	 * The digest bytes.
	 * 
	 * @return The digest bytes
	 */
	public byte[] getBytes();

	/**
	 * The digest encoded as DER DigestInfo (algorithm and bytes).
	 * 
	 * @return The encoded digest
	 */
	public byte[] getEncoded();
}
