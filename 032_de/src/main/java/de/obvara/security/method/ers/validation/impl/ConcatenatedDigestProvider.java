package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.CachingDigestProvider;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IDigestProvider} that is used to digest the concatenated digests
 * of multiple {@link IDigestProvider} instances
 */
public class ConcatenatedDigestProvider extends CachingDigestProvider {

	/**
	 * The list providing the data for the current digest
	 */
	private List<IDigestProvider> providers = new ArrayList<IDigestProvider>();

	/**
	 * Add an {@link IDigestProvider}
	 * 
	 * @param provider
	 *            the provider to add
	 */
	public void addProvider(IDigestProvider provider) {
		this.providers.add(provider);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IDigest basicDigest(AlgorithmSpec digestAlgorithmName)
			throws NoSuchAlgorithmException, IOException {
		List<IDigestProvider> providers = getProviders();
		if (providers.isEmpty()) {
			return null;
		} else if (providers.size() == 1) {
			return providers.get(0).getDigest(digestAlgorithmName);
		}
		// otherwise we have to combine
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (IDigestProvider digestProvider : providers) {
			// A provider returning a null digest fails here with a NullPointerException.
			out.write(digestProvider.getDigest(digestAlgorithmName).getBytes());
		}
		byte[] data = out.toByteArray();
		IDigester digester = DigestTools.createDigester(digestAlgorithmName.getAlgorithm().getName());
		return digester.digest(data);
	}

	/**
	 * @return the providers, a copy of the original list
	 */
	public List<IDigestProvider> getProviders() {
		// Callers can change the returned list without affecting this provider.
		return new ArrayList<IDigestProvider>(providers);
	}
}
