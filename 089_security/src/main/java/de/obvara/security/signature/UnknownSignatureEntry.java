/*
 * Acts as the single entry of an UnknownSignatureContainer and answers every signature query with
 * a neutral value. Certificates, algorithms, dates and text fields come back null, lists come back
 * empty, encodings are empty byte arrays, and both attribute maps are the shared
 * EmptyAttributeMap. Validation and default-state handling are reached through getAdapter, which
 * creates a fresh validator or state factory on each call. The attribute accessors store nothing.
 */
package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.UnknownSignatureEntryValidator;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A SignatureEntry wrapper for a {@link ISignatureContainer} of dynamic /
 * unknown type.
 * 
 */
public class UnknownSignatureEntry implements ISignatureEntry, IAdapterSupport {
	private final UnknownSignatureContainer signatureContainer;

	/**
	 * The constructor is protected, and UnknownSignatureContainer.createEntry calls it with the
	 * container itself, so each entry points back to the container that created it.
	 */
	protected UnknownSignatureEntry(
			final UnknownSignatureContainer signatureContainer) {
		this.signatureContainer = signatureContainer;
	}

	/**
	 * Requested classes are matched by identity, so a subtype or any other interface gets null.
	 * Each matching call returns a new instance.
	 */
	public <T> T getAdapter(final Class<T> adapter) {
		if (adapter == ISignatureEntryValidator.class) {
			return (T) new UnknownSignatureEntryValidator();
		}
		if (adapter == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new SignatureEntryDefaultStateFactory();
		}
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		return Collections.emptyList();
	}

	@Override
	public Object getAttribute(Object key) {
		return null;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public Date getCreationDate() {
		// Delegates to getSigningTime, which returns null, so the creation date is null as well.
		return getSigningTime();
	}

	@Override
	public AlgorithmSpec getHashAlgorithmSpec() {
		return null;
	}

	public Object getImpl() {
		return null;
	}

	@Override
	public String getLocation() {
		return null;
	}

	@Override
	public String getReason() {
		return null;
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return null;
	}

	@Override
	public UnknownSignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	@Override
	public byte[] getSignatureEncoded() {
		// Returns a new zero-length array on every call, and getTimestampInput hands back this
		// same empty content.
		return new byte[0];
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	public IDigest getSignedContentDigest() {
		return null;
	}

	public ILocator getSignedDocument() {
		return null;
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() {
		return null;
	}

	@Override
	public Date getSigningTime() {
		return null;
	}

	@Override
	public byte[] getTimestampInput() {
		return getSignatureEncoded();
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	@Override
	public Object removeAttribute(Object key) {
		return null;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		// Nothing is stored, so getAttribute still returns null for the key after this call.
		return null;
	}

}
