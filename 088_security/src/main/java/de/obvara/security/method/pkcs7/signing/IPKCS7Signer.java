package de.obvara.security.method.pkcs7.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.ades.IAdESSigner;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * The interface for Cryptographic Message Syntax (CMS) Signers
 */
public interface IPKCS7Signer extends IAdESSigner {

	/**
	 * Add an attribute provider that takes part in the signature creation.
	 *
	 * @param attributeProvider
	 *            the attribute provider to add
	 */
	void addAttributeProvider(IAttributeProvider attributeProvider);

	/**
	 * Registers a processor for the signature container entry.
	 */
	void addPostProcessor(
			ISignatureContainerEntryProcessor postProcessor);

	/**
	 * The approximated size of the resulting CMS container.
	 *
	 * @return the size of the resulting CMS container
	 */
	int getApproximatedContainerSize();

	/**
	 * The signer that performs the raw signature over a digest.
	 */
	ISigner getDigestSigner();

	/**
	 * Reverses addAttributeProvider, so the removed provider takes no part in later signatures.
	 */
	void removeAttributeProvider(IAttributeProvider attributeProvider);

	/**
	 * Add signer certificates to the signature
	 *
	 * @param includeCertificates
	 *            whether to store the certificate chain in the signature or not
	 */
	void setIncludeCertificates(boolean includeCertificates);

	/**
	 * Create a PKCS7 signature container value for the given digest.
	 *
	 * @param digest
	 *            The digest to sign.
	 * @return A {@link CMSSignatureContainer} value
	 * @throws IOException
	 *             When cryptographic operations fail.
	 * @throws SecurityApplicationException
	 *             When the {@link ISigner} or its certificate chain can't be used.
	 */
	CMSSignatureContainer sign(IDigest digest) throws IOException,
			SecurityApplicationException;

	/**
	 * Create a PKCS7 signature container value for the given digest.
	 *
	 * @param digest
	 *            The digest to sign.
	 * @param encodedDocument
	 *            The encoded document
	 * @return A {@link CMSSignatureContainer} value
	 * @throws IOException
	 *             When cryptographic operations fail.
	 * @throws SecurityApplicationException
	 *             When the {@link ISigner} or its certificate chain can't be used.
	 */
	CMSSignatureContainer sign(IDigest digest, byte[] encodedDocument) throws IOException,
			SecurityApplicationException;

	/**
	 * Create a PKCS7 signature container value for the given digest.
	 *
	 * @param digest
	 *            The digest to sign.
	 * @param encodedDocument
	 *            The encoded document
	 * @param defaultSignatureAlg
	 *            The default signature algorithm name
	 * @return A {@link CMSSignatureContainer} value
	 * @throws IOException
	 *             When cryptographic operations fail.
	 * @throws SecurityApplicationException
	 *             When the {@link ISigner} or its certificate chain can't be used.
	 */
	CMSSignatureContainer sign(IDigest digest, byte[] encodedDocument, String defaultSignatureAlg)
			throws IOException,
			SecurityApplicationException;
}
