package de.obvara.security.app.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * A component calculating message digests of various algorithms. The
 * {@link IDigestProvider} may use caching strategies to avoid unnecessary
 * calculations.
 * 
 */
public interface IDigestProvider {

	/**
	 * Calculate the digest the algorithms desired.
	 * <p>
	 * If there is an {@link NoSuchAlgorithmException} thrown,
	 * the message digest cannot be computed correctly.
	 * 
	 * @param algorithmSpec
	 *            the algorithm the caller is interested in
	 * @return the message digest implementation running the algorithm
	 * @throws IOException
	 *            in case the hash cannot be created for I/O errors
	 */
	public IDigest getDigest(AlgorithmSpec algorithmSpec) throws NoSuchAlgorithmException, IOException;
}
