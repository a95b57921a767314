package de.obvara.security.app.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * A simple extension to the {@link CachingDigestProvider} that collects the
 * digests for a complete {@link ILocator}. This is suitable for full signatures
 * (over the complete document).
 */
public class LocatorDigestProvider extends CachingDigestProvider {

	private ILocator locator;

	public LocatorDigestProvider(ILocator locator) {
		super();
		this.locator = locator;
	}

	/**
	 * Digests the whole locator content with the requested algorithm; caching is left to the base
	 * class.
	 */
	@Override
	protected IDigest basicDigest(AlgorithmSpec algorithmSpec)
			throws NoSuchAlgorithmException, IOException {
		IDigester digester = DigestTools.createDigester(algorithmSpec
				.getAlgorithm().getCanonicalName());
		// Kept outside the try so the finally can close it even when opening the stream fails.
		InputStream is = null;
		try {
			is = getLocator().getInputStream();
			return DigestTools.digest(digester, is);
		} finally {
			// Runs on both success and failure, so the stream is released after every digest.
			StreamTools.close(is);
		}
	}

	public ILocator getLocator() {
		return locator;
	}
}
