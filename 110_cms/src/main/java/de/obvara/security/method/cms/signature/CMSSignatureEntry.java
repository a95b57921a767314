/*
 * Presents one signer of a CMS signature as a signature entry. The entry keeps only its container
 * and the index of its SignerInfo, and nearly every getter fetches the container's CMSSignature
 * and asks it for the value at that index. Signed and unsigned attribute maps fall back to a
 * shared empty map instead of null, and the signing time and creation date are both read from the
 * signed attributes. getAdapter hands out validation and extension helpers for the entry, and a
 * separate in-memory store lets callers attach their own key-value data.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.cms.validation.CMSSignatureEntryValidator;
import de.obvara.security.method.cms.validation.CMSValidationDataExtender;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wrapper around cms signature entries.
 */
public class CMSSignatureEntry implements ISignatureEntry, IAdapterSupport, IExtendedValidationDataSupport {

	private static final Logger Log = LoggerFactory.getLogger(CMSSignatureEntry.class);

	/**
	 * Owner of the parsed CMS data; the signature is fetched from it on each call, so the entry
	 * keeps no copy of its own.
	 */
	private final CMSSignatureContainer signatureContainer;
	/**
	 * Caller-defined attributes, unrelated to the CMS signed or unsigned attributes; only
	 * getAttribute, setAttribute and removeAttribute touch it.
	 */
	private final IAttributeSupport attributeSupport = new de.obvara.tools.attribute.AttributeMap();
	/**
	 * Index of this entry's SignerInfo inside the CMS signature, passed to every per-signer lookup
	 * below.
	 */
	private final int signerInfoId;

	protected CMSSignatureEntry(final CMSSignatureContainer container, final int signerInfoId) {
		super();
		this.signatureContainer = container;
		this.signerInfoId = signerInfoId;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(final Class<T> clazz) {
		// Each call builds a fresh helper; any other requested class yields null rather than an
		// exception, so callers must check the result.
		if (clazz == ISignatureEntryValidator.class) {
			return (T) new CMSSignatureEntryValidator();
		} else if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new SignatureEntryDefaultStateFactory();
		} else if (clazz == ISignatureContainerEntryExtender.class) {
			return (T) new CMSValidationDataExtender();
		}
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() throws CertificateException,
			IOException {
		// Collects every embedded certificate except the one equal to this signer's certificate,
		// e.g. three certificates with the signer among them give a list of two; if the signer is
		// not among them, all are returned.
		final IX509PublicKeyCertificate[] certs = getCmsSignature().getCertificates();
		// With fewer than two certificates the signer is not looked up at all and the result is an
		// empty list.
		if (certs.length < 2) {
			return Collections.emptyList();
		}
		final IX509PublicKeyCertificate signer = getCmsSignature().getSignerCertificate(
				signerInfoId);
		final List<IX509PublicKeyCertificate> additional = new ArrayList<>(certs.length - 1);
		for (final IX509PublicKeyCertificate cert : certs) {
			if (!cert.equals(signer)) {
				additional.add(cert);
			}
		}
		return additional;
	}

	@Override
	public final Object getAttribute(final Object key) {
		return attributeSupport.getAttribute(key);
	}

	public CMSSignature getCmsSignature() {
		return signatureContainer.getCmsSignature();
	}

	@Override
	public String getContentType() {
		return getCmsSignature().getContentType(signerInfoId);
	}

	@Override
	public Date getCreationDate() {
		// Same value as getSigningTime, so it is null when the SigningTime attribute is absent or
		// cannot be parsed.
		return getSigningTime();
	}

	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return getCmsSignature().getExtendedValidationData();
	}

	@Override
	public AlgorithmSpec getHashAlgorithmSpec() {
		return getCmsSignature().getHashAlgorithmSpec(signerInfoId);
	}

	public Object getImpl() {
		return getCmsSignature();
	}

	@Override
	public String getLocation() {
		// CMS entries keep no location or reason, so this and getReason always return null.
		return null;
	}

	@Override
	public String getReason() {
		return null;
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return getCmsSignature().getSignatureAlgorithmSpec(signerInfoId);
	}

	@Override
	public CMSSignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	@Override
	public byte[] getSignatureEncoded() {
		return getCmsSignature().getSignatureBytes(signerInfoId);
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		final SignedAttributes signedAttributes = getCmsSignature()
				.getSignedAttributes(signerInfoId);
		// Absent signed attributes give the shared empty map, so callers never receive null.
		if (signedAttributes != null) {
			// This unqualified AttributeMap is the one from this package that wraps CMS
			// attributes, not the tools AttributeMap used for attributeSupport.
			return new AttributeMap(signedAttributes);
		}
		return EmptyAttributeMap.INSTANCE;
	}

	/**
	 * The message digest of the signed content as recorded for this signer.
	 */
	public IDigest getSignedContentDigest() {
		return getCmsSignature().getAttrMessageDigest(signerInfoId);
	}

	public ILocator getSignedContentLocator() {
		byte[] content = getCmsSignature().getSignedContent();
		// Embedded content is wrapped in an in-memory locator; when the signature carries no
		// content, the container's locator for the external content is used instead.
		if (content == null) {
			return getSignatureContainer().getSignedContentLocator();
		} else {
			return new ByteArrayLocator(content, "signed-content.bytes");
		}
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() throws CertificateException,
			IOException {
		return getCmsSignature().getSignerCertificate(signerInfoId);
	}

	public SignerInfo getSignerInfo() {
		// Resolves the raw SignerInfo structure at this entry's index.
		return getCmsSignature().getSignerInfo(getSignerInfoId());
	}

	public int getSignerInfoId() {
		return signerInfoId;
	}

	@Override
	public Date getSigningTime() {
		try {
			// OID of the SigningTime attribute
			ISigningTimeAttribute signingTime = (ISigningTimeAttribute) getSignedAttributes().get(
					"1.2.840.113549.1.9.5");
			if (signingTime == null) {
				return null;
			}
			return signingTime.getTime();
		} catch (IOException e) {
			// A parse failure is logged and reported as a missing signing time instead of being
			// thrown to the caller.
			Log.error("error parsing attribute 'SigningTime':" + e.getLocalizedMessage(), e);
			return null;
		}
	}

	@Override
	public byte[] getTimestampInput() {
		// The signature timestamp covers this signer's encoded signature value, so those bytes are
		// the timestamp input.
		return getSignatureEncoded();
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		final UnsignedAttributes unsignedAttributes = getCmsSignature().getUnsignedAttributes(
				signerInfoId);
		// Same fallback as getSignedAttributes: no unsigned attributes yields the empty map, never
		// null.
		if (unsignedAttributes != null) {
			return new AttributeMap(unsignedAttributes);
		}
		return EmptyAttributeMap.INSTANCE;
	}

	@Override
	public final Object removeAttribute(final Object key) {
		return attributeSupport.removeAttribute(key);
	}

	@Override
	public final Object setAttribute(final Object key, final Object o) {
		return attributeSupport.setAttribute(key, o);
	}

}
