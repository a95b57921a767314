package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * The {@link IAttributeProvider}s provide content for CMS attributes.
 */
public interface IAttributeProvider {

	/**
	 * The approximated size of the contents to be added.
	 * <p>
	 * Default: {@code 0}
	 *
	 * @return The estimated size of the contents to be added
	 */
	default int getApproximatedContentSize() {
		return 0;
	}

	/**
	 * Create and return the attribute to be added to the CMS container.
	 *
	 * @param cms
	 *            The cms object
	 * @param signatureInfo
	 *            The signature info object
	 * @param signatureDigest
	 *            The digest being signed
	 * @param signer
	 *            The signer
	 *
	 * @return An attribute object
	 * @throws IOException
	 *             A signing fails with an {@link IOException}
	 */
	Attribute getAttribute(CMS cms, SignerInfo signatureInfo,
			IDigest signatureDigest,
			IPKCS7Signer signer) throws IOException;

	/**
	 * Return a flag indicating whether the CMS object created by this object
	 * should be part of the signature data
	 *
	 * @return a flag indicating whether the CMS object created by this object
	 *         should be part of the signature data
	 */
	boolean isToBeSigned();
}
