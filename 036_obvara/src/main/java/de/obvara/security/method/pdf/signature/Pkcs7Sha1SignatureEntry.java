/*
 * Presents one signer of a CMS signature as a generic signature entry by forwarding nearly every
 * query to a wrapped CMSSignatureEntry. That covers certificates, signed and unsigned attributes,
 * times, digests, locators and signer info. Two answers are its own: the hash algorithm is always
 * reported as SHA-1, and the container is the Pkcs7Sha1SignatureContainer that created it rather
 * than the CMS container. Adapter lookup supplies a Pkcs7Sha1SignatureEntryValidator. The
 * attribute methods forward to the wrapped entry, so a value set through either object is visible
 * through both.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.cms.SignerInfo;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.method.pdf.validation.Pkcs7Sha1SignatureEntryValidator;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

public class Pkcs7Sha1SignatureEntry implements ISignatureEntry,
		IAdapterSupport, IExtendedValidationDataSupport {

	private final Pkcs7Sha1SignatureContainer signatureContainer;
	private final CMSSignatureEntry basicSignatureEntry;

	/**
	 * Protected, so entries come from the container's createEntry; the container reference is kept
	 * as the back link returned by getSignatureContainer.
	 */
	protected Pkcs7Sha1SignatureEntry(
			Pkcs7Sha1SignatureContainer signatureContainer,
			CMSSignatureEntry basicEntry) {
		this.signatureContainer = signatureContainer;
		this.basicSignatureEntry = basicEntry;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> clazz) {
		// A new validator instance is made per call; any other type yields null.
		if (clazz == ISignatureEntryValidator.class) {
			return (T) new Pkcs7Sha1SignatureEntryValidator();
		}
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException {
		return basicSignatureEntry.getAdditionalCertificates();
	}

	/**
	 * The attribute methods are final and forward to the wrapped entry, so subclasses cannot keep
	 * attributes apart from it.
	 */
	public final Object getAttribute(Object key) {
		return basicSignatureEntry.getAttribute(key);
	}

	/**
	 * Returns the wrapped CMS entry, typed only as the interface.
	 */
	public ISignatureEntry getBasicSignatureEntry() {
		return basicSignatureEntry;
	}

	public CMSSignature getCmsSignature() {
		return basicSignatureEntry.getCmsSignature();
	}

	@Override
	public String getContentType() {
		return basicSignatureEntry.getContentType();
	}

	public Date getCreationDate() {
		return basicSignatureEntry.getCreationDate();
	}

	public IExtendedValidationData getExtendedValidationData() {
		return basicSignatureEntry.getExtendedValidationData();
	}

	@Override
	public AlgorithmSpec getHashAlgorithmSpec() {
		// Fixed to SHA-1 whatever digest algorithm the signer info names; a new spec object is
		// made on each call.
		return new AlgorithmSpec(DigestAlgorithm.ALG_SHA1);
	}

	public Object getImpl() {
		return basicSignatureEntry.getImpl();
	}

	public String getLocation() {
		return basicSignatureEntry.getLocation();
	}

	public String getReason() {
		return basicSignatureEntry.getReason();
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		// Taken from the wrapped entry, so it need not agree with the fixed SHA-1 hash spec.
		return basicSignatureEntry.getSignatureAlgorithmSpec();
	}

	@Override
	public Pkcs7Sha1SignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	@Override
	public byte[] getSignatureEncoded() {
		return basicSignatureEntry.getSignatureEncoded();
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return basicSignatureEntry.getSignedAttributes();
	}

	public IDigest getSignedContentDigest() {
		return basicSignatureEntry.getSignedContentDigest();
	}

	public ILocator getSignedContentLocator() {
		return basicSignatureEntry.getSignedContentLocator();
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException {
		return basicSignatureEntry.getSignerCertificate();
	}

	public SignerInfo getSignerInfo() {
		return basicSignatureEntry.getSignerInfo();
	}

	public int getSignerInfoId() {
		return basicSignatureEntry.getSignerInfoId();
	}

	@Override
	public Date getSigningTime() {
		return basicSignatureEntry.getSigningTime();
	}

	public byte[] getTimestampInput() {
		return basicSignatureEntry.getTimestampInput();
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return basicSignatureEntry.getUnsignedAttributes();
	}

	public final Object removeAttribute(Object key) {
		return basicSignatureEntry.removeAttribute(key);
	}

	public final Object setAttribute(Object key, Object o) {
		return basicSignatureEntry.setAttribute(key, o);
	}

	@Override
	public String toString() {
		return basicSignatureEntry.toString();
	}

}
