package de.obvara.security.app.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * A simple {@link IDigestProvider} that computes any required digest from a {@link ByteArrayLocator}
 * 
 * 
 */
public class ByteArrayDigestProvider implements IDigestProvider {

	/**
	 * Set only in the constructor, always with a ByteArrayLocator.
	 */
	private LocatorDigestProvider impl;

	/**
	 * Create a simple {@link IDigestProvider} that computes any required hash value for the
	 * content.
	 * 
	 * @param content
	 *            the content to compute hash values for
	 * 
	 */
	public ByteArrayDigestProvider(byte[] content) {
		super();
		impl = new LocatorDigestProvider(new ByteArrayLocator(content, ""));
	}

	/**
	 * @return the bytes the digest was computed on
	 */
	public byte[] getBytes() {
		// This cast holds because the constructor always wraps the content in a ByteArrayLocator.
		return ((ByteArrayLocator) impl.getLocator()).getBytes();
	}

	/**
	 * Create (or return a cached) {@link IDigest} object running the {@code algorithmSpec}
	 * algorithm on the content.
	 * 
	 * @param algorithmSpec
	 * @throws NoSuchAlgorithmException
	 * @throws IOException 
	 */
	@Override
	public IDigest getDigest(AlgorithmSpec algorithmSpec) throws NoSuchAlgorithmException, IOException {
		// All digest work and any caching are left to the wrapped LocatorDigestProvider.
		return impl.getDigest(algorithmSpec);
	}

}
