/*
 * Presents a PKCS#7 signer entry as an adbe.pkcs7.sha1 entry. It extends PKCS7SignatureEntry using
 * the same container and signer info id as the entry it wraps, then forwards nearly every accessor
 * to that wrapped entry. Two things differ: getHashAlgorithmName is fixed at "SHA1", and
 * getAdapter hands out a Pkcs7Sha1SignatureEntryValidator, which checks the hash embedded in the
 * signed content against the document digest. Pkcs7Sha1SignatureContainer.getEntries creates these
 * wrappers.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

public class Pkcs7Sha1SignatureEntry extends PKCS7SignatureEntry {

	/**
	 * The overridden accessors read from this wrapped entry, not from the superclass state set up
	 * in the constructor.
	 */
	private PKCS7SignatureEntry basicEntry;

	public Pkcs7Sha1SignatureEntry(PKCS7SignatureEntry basicEntry) {
		// The superclass gets the wrapped entry's container and id, so any inherited code that is
		// not overridden here sees matching values.
		super(basicEntry.getContainer(), basicEntry.getSignerInfoId());
		this.basicEntry = basicEntry;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode both defer to the wrapped entry, so a wrapper compares exactly
		// like the entry it wraps.
		return basicEntry.equals(obj);
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> clazz) {
		// Only the entry validator type is supported, with a new SHA1-specific validator on each
		// call. Any other class yields null.
		if (clazz == ISignatureEntryValidator.class) {
			return (T) new Pkcs7Sha1SignatureEntryValidator();
		}
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException {
		return basicEntry.getAdditionalCertificates();
	}

	/**
	 * @return the basicEntry
	 */
	public ISignatureEntry getBasicEntry() {
		return basicEntry;
	}

	@Override
	public PKCS7SignatureContainer getContainer() {
		return basicEntry.getContainer();
	}

	@Override
	public String getContentType() {
		return basicEntry.getContentType();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return basicEntry.getEncryptionAlgorithmName();
	}

	@Override
	public String getHashAlgorithmName() {
		// The result is "SHA1" whatever the wrapped entry reports. Apart from getAdapter and
		// getBasicEntry, this is the only accessor that does not delegate.
		return "SHA1";
	}

	@Override
	public Object getImpl() {
		return basicEntry.getImpl();
	}

	@Override
	public String getLocation() {
		return basicEntry.getLocation();
	}

	@Override
	public PKCS7Signature getPkcs7Signature() {
		return basicEntry.getPkcs7Signature();
	}

	@Override
	public String getReason() {
		return basicEntry.getReason();
	}

	@Override
	public byte[] getSignatureBytes() {
		return basicEntry.getSignatureBytes();
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return basicEntry.getSignedAttributes();
	}

	@Override
	public IDigest getSignedContentDigest() {
		return basicEntry.getSignedContentDigest();
	}

	@Override
	public ILocator getSignedDocument() {
		return basicEntry.getSignedDocument();
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException {
		return basicEntry.getSignerCertificate();
	}

	@Override
	public int getSignerInfoId() {
		return basicEntry.getSignerInfoId();
	}

	/**
	 * @return the date.
	 */
	@Override
	public Date getSigningTime() {
		return basicEntry.getSigningTime();
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return basicEntry.getUnsignedAttributes();
	}

	@Override
	public int hashCode() {
		return basicEntry.hashCode();
	}

	@Override
	public void setSignerInfoId(int signerInfoId) {
		// The id is written to the wrapped entry only. The superclass copy set in the constructor
		// stays as it was, but getSignerInfoId also reads the wrapped entry, so callers of these
		// two methods see consistent values.
		basicEntry.setSignerInfoId(signerInfoId);
	}

	@Override
	public String toString() {
		return basicEntry.toString();
	}
}
