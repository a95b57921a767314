/*
 * Supplies digests of the signed content of a CMSSignatureContainer for validation, preferring
 * content embedded in the container and falling back to its content locator.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.CachingDigestProvider;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class CMSSignatureDigestProvider extends CachingDigestProvider {

	private final CMSSignatureContainer container;

	/**
	 * Create a new digest provider from a {@link CMSSignatureContainer}.
	 *
	 * @param container
	 *            a CMS based signature container
	 */
	public CMSSignatureDigestProvider(CMSSignatureContainer container) {
		this.container = container;
	}

	/**
	 * Tries the sources in order. Embedded bytes are hashed in memory; otherwise an existing
	 * locator's stream is hashed and closed afterwards. If neither is present,
	 * NoReferenceDataProvidedException is thrown, which CMSSignatureContainerValidator catches to
	 * validate the entry without a data digest. An unknown canonical algorithm name fails with
	 * NoSuchAlgorithmException before any content is touched.
	 */
	protected IDigest basicDigest(AlgorithmSpec algorithmSpec) throws NoSuchAlgorithmException, IOException {
		IDigester digester = DigestTools.createDigester(algorithmSpec.getAlgorithm().getCanonicalName());
		byte[] signedContent = getSignedContent();
		if (signedContent != null) {
			return digester.digest(signedContent);
		}
		ILocator ref = getSignedContentLocator();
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

	private byte[] getSignedContent() {
		return container.getSignedContent();
	}

	private ILocator getSignedContentLocator() {
		return container.getSignedContentLocator();
	}

}
