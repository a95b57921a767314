package de.obvara.security.app.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * An {@link IDigestProvider} implementation that returns a fixed, precomputed
 * {@link IDigest} when the requested algorithm matches its algorithm.
 * <p>
 * A suitable case where this could be useful is with simple realtime
 * signatures, where we create a digest during signing anyway.
 * 
 */
public class StaticDigestProvider implements IDigestProvider {

	private final IDigest digest;

	private final DigestAlgorithm digestAlgorithm;

	/**
	 * The algorithm is resolved once from the digest's own name and then compared by canonical
	 * name.
	 */
	public StaticDigestProvider(IDigest digest) {
		this.digest = digest;
		this.digestAlgorithm = DigestAlgorithm
				.lookupAlgorithmCanonical(getDigest().getAlgorithmName());
	}

	public IDigest getDigest() {
		return digest;
	}

	@Override
	public IDigest getDigest(AlgorithmSpec algorithmSpec)
			throws NoSuchAlgorithmException, IOException {
		// A missing spec is an error, while a different algorithm is not.
		if (algorithmSpec == null) {
			throw new IOException("no digest algorithm specified");
		}
		// With a different algorithm the answer is null rather than an exception, so the caller
		// can get the digest elsewhere.
		if (!digestAlgorithm.getCanonicalName().equals(
				algorithmSpec.getAlgorithm().getCanonicalName())) {
			return null;
		}
		return getDigest();
	}
}
