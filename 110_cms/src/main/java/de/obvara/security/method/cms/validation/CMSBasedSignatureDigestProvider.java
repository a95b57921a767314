/*
 * Computes the digest of the signed content that a CMS based signature container points to, for
 * use when validating its signatures, reading that content as a stream from the container's
 * signed-content locator.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.CachingDigestProvider;
import de.obvara.security.method.cms.signature.CMSBasedSignatureContainer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class CMSBasedSignatureDigestProvider extends CachingDigestProvider {

	private final CMSBasedSignatureContainer container;

	/**
	 * Create a new digest provider from a {@link CMSBasedSignatureContainer}.
	 *
	 * @param container
	 *            a CMS based signature container
	 */
	public CMSBasedSignatureDigestProvider(CMSBasedSignatureContainer container) {
		this.container = container;
	}

	/**
	 * Creates a digester from the algorithm's canonical name, which fails with
	 * NoSuchAlgorithmException for unknown names, then streams the located content through it and
	 * closes the stream even if digesting fails. A null or non-existent locator ends in
	 * NoReferenceDataProvidedException, the same signal CMSSignatureDigestProvider gives when no
	 * content is available.
	 */
	protected IDigest basicDigest(AlgorithmSpec algorithmSpec) throws NoSuchAlgorithmException, IOException {
		IDigester digester = DigestTools.createDigester(algorithmSpec.getAlgorithm().getCanonicalName());
		ILocator ref;
		ref = getSignedContentLocator();
		if ((ref != null) && ref.exists()) {
			InputStream in = null;
			try {
				in = ref.getInputStream();
				return DigestTools.digest(digester, in);
			} finally {
				StreamTools.close(in);
			}
		}
		throw new NoReferenceDataProvidedException();
	}

	private ILocator getSignedContentLocator() {
		return container.getSignedContentLocator();
	}

}
