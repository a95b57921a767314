package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.app.validation.pkcs1.EncodedSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A wrapper of an {@link EncodedSignature} instance that returns the dummy
 * signed attributes and such. To be retrieved using getEntry from
 * {@link EncodedSignature}.
 * 
 */
public class EncodedSignatureEntry implements ISignatureEntry, IAdapterSupport {

	private final EncodedSignature signatureContainer;

	protected EncodedSignatureEntry(EncodedSignature signatureContainer) {
		this.signatureContainer = signatureContainer;
	}

	/**
	 * Unlike the container, unknown types return null here without any further delegation.
	 */
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureEntryValidator.class) {
			return clazz.cast(new EncodedSignatureEntryValidator());
		}
		if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return clazz.cast(new TimestampEntryDefaultStateFactory());
		}
		return null;
	}

	/**
	 * The certificates of the container following the signer certificate.
	 * 
	 * @return A List of certificates that follow the signer certificate
	 * 
	 * @throws CertificateException
	 *             decoding error
	 * @throws IOException
	 *             reading error
	 */
	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException {
		// This copies the list so that the removal below does not alter the container's list. For
		// example, [signer, intermediate, root] yields [intermediate, root].
		List<IX509PublicKeyCertificate> additional = new ArrayList<IX509PublicKeyCertificate>(
				signatureContainer.getCertificates());
		additional.remove(0);
		return additional;
	}

	@Override
	public Object getAttribute(Object key) {
		return signatureContainer.getAttribute(key);
	}

	@Override
	public String getContentType() {
		return signatureContainer.getContentType();
	}

	@Override
	public Date getCreationDate() {
		// Always null, because getSigningTime returns null.
		return getSigningTime();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		return signatureContainer.getHashAlgorithmSpec();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLocation() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getReason() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return signatureContainer.getSignatureAlgorithmSpec();
	}

	@Override
	public EncodedSignature getSignatureContainer() {
		return signatureContainer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getSignatureEncoded() {
		return signatureContainer.getBytes();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IAttributeMap getSignedAttributes() {
		// PKCS#1 signatures carry no attributes, so a shared empty map is returned.
		return EmptyAttributeMap.INSTANCE;
	}

	/**
	 * There is usually no signed content cached with an encoded signature.
	 * 
	 * @return null A content digest should not be available with this
	 *         {@link EncodedSignature}.
	 * 
	 */
	public IDigest getSignedContentDigest() {
		return null;
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException {
		return signatureContainer.getSignerCertificate();
	}

	@Override
	public Date getSigningTime() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getTimestampInput() {
		// Timestamps cover the raw signature bytes, the same as getSignatureEncoded.
		return signatureContainer.getBytes();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	@Override
	public Object removeAttribute(Object key) {
		return signatureContainer.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return signatureContainer.setAttribute(key, value);
	}
}
