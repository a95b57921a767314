package de.obvara.tools.digest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Computes digests (hash values) with one algorithm.
 */
public interface IDigester {

	/**
	 * The digest of {@code bytes}; any data given before is discarded.
	 * 
	 * @param bytes
	 * @return The digest
	 */
	public IDigest digest(byte[] bytes);

	/**
	 * Finish the computation over all data given by
	 * {@link #digestUpdate(InputStream)} and reset.
	 * 
	 * @return The digest
	 */
	public IDigest digestFinal();

	/**
	 * Add the remaining content of {@code is} to the computation. The stream
	 * is not closed.
	 * 
	 * @param is
	 * @throws IOException
	 */
	public void digestUpdate(InputStream is) throws IOException;

	/**
	 * The name of the digest algorithm.
	 * 
	 * @return The name of the digest algorithm
	 */
	public String getAlgorithmName();

	/**
	 * The length of the digest in bytes, -1 if not fixed.
	 * 
	 * @return The length of the digest in bytes
	 */
	public int getDigestLength();

	/**
	 * Discard all data given so far.
	 */
	public void reset();
}
