package de.obvara.security.app.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class avoids the recalculation of message digests
 * 
 * 
 */
abstract public class CachingDigestProvider implements IDigestProvider {
	/**
	 * One digest per AlgorithmSpec, keyed by its equals and hashCode.
	 */
	private final Map<AlgorithmSpec, IDigest> digestMap = new HashMap<AlgorithmSpec, IDigest>();

	/**
	 * Return the message digest which was computed from the data source you
	 * provide.
	 * 
	 * @param algorithmSpec
	 *            the algorithm specification describing the digest type (algorithm) you need.
	 * 
	 * @return the message digest.
	 * @throws NoSuchAlgorithmException 
	 * @throws IOException 
	 */
	abstract protected IDigest basicDigest(AlgorithmSpec algorithmSpec)  throws NoSuchAlgorithmException, IOException;

	/**
	 * Return a cached message digest or, if there was none yet, compute and
	 * return it.
	 * 
	 */
	@Override
	public final IDigest getDigest(AlgorithmSpec algorithmSpec) throws NoSuchAlgorithmException, IOException {
		// A null spec finds nothing, because null is never stored, and is then rejected. If
		// basicDigest throws, nothing is cached and the next call tries again.
		IDigest digest = digestMap.get(algorithmSpec);
		if (digest == null) {
			if (algorithmSpec == null) {
				throw new IOException("no digest algorithm specified");
			}
			digest = basicDigest(algorithmSpec);
			digestMap.put(algorithmSpec, digest);
		}
		return digest;
	}

}
