/*
 * Adds an unsigned timestamp attribute to a CMS signer. On the first getAttribute call,
 * createTimestamp hashes the signer's signature value with the configured digest algorithm and
 * requests a timestamp over that hash from the timestampCreator. It keeps the CMS of the returned
 * token in the timestamp field. Later calls reuse the stored CMS until setTimestamp replaces it,
 * and setting null forces a new request.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeTimestamp;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * This attribute provider will create a "Signature-Timestamp" attribute. It
 * requests a timestamp over the digest of the signature value from the
 * {@link ITimestampCreator}. The attribute is not signed.
 */
public class AttributeTSPProvider implements IAttributeProvider {

	private final ITimestampCreator timestampCreator;
	/**
	 * Name handed to DigestTools.createDigester. An unknown name surfaces as IOException in
	 * createTimestamp.
	 */
	private String digestAlgorithmName = "SHA256"; //$NON-NLS-1$
	/**
	 * Cached timestamp CMS, filled lazily by createTimestamp or set from outside.
	 */
	private CMS timestamp;

	public AttributeTSPProvider(ITimestampCreator signatureTimestampCreator) {
		super();
		this.timestampCreator = signatureTimestampCreator;
	}

	protected Attribute createAttribute() {
		AttributeTimestamp attributeTimestamp = AttributeTimestamp.FACTORY
				.createNew();
		attributeTimestamp.addTimestamp(timestamp);
		return attributeTimestamp;
	}

	protected void createTimestamp(CMS cms, SignerInfo signatureInfo)
			throws IOException {
		// Only the signature value of the SignerInfo is hashed; the cms argument is not read.
		byte[] signatureValue = signatureInfo.getSignature().getBytes();
		IDigester digester;
		try {
			digester = DigestTools.createDigester(getDigestAlgorithmName());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage(), e);
		}
		IDigest digest = digester.digest(signatureValue);
		ITimestampToken signatureTimestamp = null;
		try {
			signatureTimestamp = getTimestampCreator()
					.createTimestamp(new PlainTimestampRequest(digest))
					.getTimestamp();
		} catch (SecurityApplicationException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
		// we only use the signature timestamp content for the provider

		CMSSignatureContainer signatureEntry = (CMSSignatureContainer) signatureTimestamp
				.getSignatureContainer();
		this.timestamp = signatureEntry.getCms();
		// A token without CMS content is reported as an IOException naming the timestamp device.
		if (this.timestamp == null) {
			throw new IOException(
					"Timestamp service '" + getTimestampCreator().getDevice() + "' returned empty timestamp."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public int getApproximatedContentSize() {
		// Fixed estimate of 3 * 4 * 1024 = 12288 bytes for the attribute content.
		return 3 * 4 * 1024;
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signatureInfo,
			IDigest signatureDigest, IPKCS7Signer signer) throws IOException {
		// The timestamp is requested only while none is stored, so repeated calls return
		// attributes holding the same CMS.
		if (timestamp == null) {
			createTimestamp(cms, signatureInfo);
		}
		return createAttribute();
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	public CMS getTimestamp() {
		return timestamp;
	}

	public ITimestampCreator getTimestampCreator() {
		return timestampCreator;
	}

	@Override
	public boolean isToBeSigned() {
		return false;
	}

	public void setDigestAlgorithmName(String algorithmName) {
		this.digestAlgorithmName = algorithmName;
	}

	public void setTimestamp(CMS timestamp) {
		this.timestamp = timestamp;
	}

}
