/*
 * Adds an unsigned timestamp attribute to a CMS signer info, carrying the CMS of a timestamp token
 * over the signature value. getAttribute first skips signer infos that already hold the attribute.
 * It then takes a token from the signature data if that data supports timestamps, or else asks the
 * configured creator to stamp a digest of the signature bytes. The token is kept in the timestamp
 * field, which createAttribute reads, so getAttribute must set it before createAttribute runs on
 * the same instance. With no token, enforceTimestamp decides between throwing an IOException and
 * returning null.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.cms.attr.AttributeTimestamp;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.method.cms.signature.CMSBasedSignatureContainer;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.timestamp.ITimestampSupport;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimestampEncoder implements IAttributeEncoder {

	private static final Logger Log = LoggerFactory.getLogger(TimestampEncoder.class);

	/**
	 * May be null; then only tokens supplied through the signature data can be used.
	 */
	private final ITimestampCreator timestampCreator;

	/**
	 * Obtained anew on each call for the signerInfo being processed.
	 */
	private ITimestampToken timestamp;

	/**
	 * Defaults to false, so a signer info without any obtainable token simply gets no attribute.
	 */
	private boolean enforceTimestamp;

	/**
	 * Used only for the digest sent to the timestamp creator; it is resolved by DigestTools, so a
	 * name it does not know fails only when stamping is attempted.
	 */
	private String digestAlgorithmName = "SHA256";

	/**
	 * Create the timestamp encoder.
	 *
	 * @param timestampCreator
	 *            The {@link ITimestampCreator} implementation to be used for
	 *            stamping.
	 */
	public TimestampEncoder(ITimestampCreator timestampCreator) {
		super();
		this.timestampCreator = timestampCreator;
	}

	/**
	 * Only the presence of an unsigned attribute under this OID is tested, not its content, so any
	 * existing entry makes getAttribute return null.
	 */
	protected boolean containsSignatureTimestamp(SignerInfo signerInfo) {
		UnsignedAttributes unsignedAttrs = signerInfo.getUnsignedAttrs();
		if (unsignedAttrs == null) {
			return false;
		}
		Attribute attribute = unsignedAttrs.get("1.2.840.113549.1.9.16.2.14");
		return attribute != null;
	}

	/**
	 * Requires the timestamp field to be set and its container to be a CMSBasedSignatureContainer;
	 * another container type fails the cast with a ClassCastException.
	 */
	protected Attribute createAttribute() {
		AttributeTimestamp attrTimestamp = AttributeTimestamp.FACTORY.createNew();
		CMSBasedSignatureContainer pkcs7 = (CMSBasedSignatureContainer) timestamp
				.getSignatureContainer();
		attrTimestamp.addTimestamp(pkcs7.getCms());
		return attrTimestamp;
	}

	/**
	 * Create a timestamp from the signature.
	 *
	 * @param builder
	 * @param signature
	 * @return The timestamp contained in the signature data, or null.
	 */
	protected ITimestampToken createFromSignatureData(ICMSSignatureContainerBuilder builder,
			ISignatureData signature) {
		if (signature instanceof ITimestampSupport) {
			return ((ITimestampSupport) signature).getTimestamp();
		}
		return null;
	}

	protected ITimestampToken createFromTimestampCreator(CMS cms, SignerInfo signerInfo)
			throws IOException {
		if (getTimestampCreator() == null) {
			return null;
		}
		// The signature value bytes of this signer info are hashed, not the signed content, so the
		// stamp proves the signature existed at that time.
		byte[] signature = signerInfo.getSignature().getBytes();
		IDigester digester;
		try {
			digester = DigestTools.createDigester(getDigestAlgorithmName());
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name is reported as an IOException with the original cause.
			throw new IOException(e.getMessage(), e);
		}
		IDigest digest = digester.digest(signature);
		try {
			ITimestampResponse response = getTimestampCreator()
					.createTimestamp(new PlainTimestampRequest(digest));
			// A response without a token is treated as an error rather than as a missing token, so
			// enforceTimestamp is not consulted here; creator failures are likewise rethrown as
			// IOException.
			if (response.getTimestamp() == null) {
				throw new IOException("timestamp attribute could not be created");
			}
			return response.getTimestamp();
		} catch (SecurityApplicationException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms,
			SignerInfo signerInfo, ISignatureData signatureData) throws IOException {

		if (containsSignatureTimestamp(signerInfo)) {
			return null;
		}

		// Cleared first so that a token left over from an earlier signer info is never attached to
		// this one.
		timestamp = null;
		if (timestamp == null) {
			// A token supplied with the signature data has priority; the creator is contacted only
			// when none is available there.
			timestamp = createFromSignatureData(builder, signatureData);
			if (timestamp == null) {
				timestamp = createFromTimestampCreator(cms, signerInfo);
			}
			if (timestamp == null) {
				if (isEnforceTimestamp()) {
					throw new IOException("Signature timestamp required, but none available!");
				} else {
					return null;
				}
			}
		}

		return createAttribute();
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	public ITimestampCreator getTimestampCreator() {
		return timestampCreator;
	}

	public boolean isEnforceTimestamp() {
		return enforceTimestamp;
	}

	/**
	 * False places the attribute among the unsigned attributes, since it stamps the signature
	 * value, which exists only after signing.
	 */
	@Override
	public boolean isToBeSigned() {
		return false;
	}

	/**
	 * Affects only later creator requests; tokens taken from signature data are not digested here.
	 */
	public void setDigestAlgorithmName(String digestAlgorithmName) {
		this.digestAlgorithmName = digestAlgorithmName;
	}

	public void setEnforceTimestamp(boolean enforceTimestamp) {
		this.enforceTimestamp = enforceTimestamp;
	}

}
