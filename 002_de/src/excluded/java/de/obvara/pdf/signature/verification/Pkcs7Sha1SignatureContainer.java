/*
 * Presents a PKCS#7 signature of the adbe.pkcs7.sha1 kind through ISignatureContainer by wrapping
 * a PKCS7SignatureContainer. Queries, attribute operations, equality, hashCode and toString all
 * delegate to that wrapped container. getEntries rewraps every wrapped entry as a
 * Pkcs7Sha1SignatureEntry, whose own getAdapter supplies the SHA1-specific entry validator.
 * getAdapter here offers only a BasicSignatureContainerValidator.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;

/**
 * A SignatureContainer for adbe.pcks7.sha1 signatures
 */
public class Pkcs7Sha1SignatureContainer implements ISignatureContainer,
		IAdapterSupport {

	/**
	 * The delegate is set once in a constructor and never reassigned, so every delegating method
	 * sees the same container.
	 */
	private PKCS7SignatureContainer basicContainer;

	public Pkcs7Sha1SignatureContainer(CMS cms) {
		super();
		this.basicContainer = new PKCS7SignatureContainer(cms);
	}

	/**
	 * A new PKCS7SignatureContainer is built from the given signature rather than being used
	 * directly as the delegate.
	 */
	public Pkcs7Sha1SignatureContainer(PKCS7Signature basicContainer) {
		super();
		this.basicContainer = new PKCS7SignatureContainer(basicContainer);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Two wrappers are equal when their delegates are equal. For any other object, the
		// delegate's own equals decides, which keeps equality in line with hashCode, since that
		// also delegates.
		if (obj instanceof Pkcs7Sha1SignatureContainer) {
			return basicContainer.equals(((Pkcs7Sha1SignatureContainer) obj).basicContainer);
		}
		return basicContainer.equals(obj);
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> clazz) {
		// Only the container validator type is supported, with a new validator on each call. Every
		// other class yields null.
		if (clazz == ISignatureContainerValidator.class) {
			return (T) new BasicSignatureContainerValidator();
		}
		return null;
	}

	public final Object getAttribute(Object key) {
		return basicContainer.getAttribute(key);
	}

	/**
	 * @return the basicContainer
	 */
	public PKCS7SignatureContainer getBasicContainer() {
		return basicContainer;
	}

	public String getContentType() {
		return basicContainer.getContentType();
	}

	@Override
	public List<? extends ISignatureEntry> getEntries() {
		List<PKCS7SignatureEntry> basicEntries = basicContainer.getEntries();
		// A fresh list of new wrappers is built on each call. Entries from separate calls still
		// compare equal because Pkcs7Sha1SignatureEntry delegates both equals and hashCode.
		List<ISignatureEntry> result = new ArrayList<>();
		for (PKCS7SignatureEntry e : basicEntries) {
			result.add(new Pkcs7Sha1SignatureEntry(e));
		}
		return result;
	}

	public Object getImpl() {
		return basicContainer.getImpl();
	}

	@Override
	public ILocator getLocator() {
		return basicContainer.getLocator();
	}

	@Override
	public int getSize() {
		return basicContainer.getSize();
	}

	@Override
	public int hashCode() {
		return basicContainer.hashCode();
	}

	public boolean isDetached() {
		return basicContainer.isDetached();
	}

	public boolean isInternal() {
		return basicContainer.isInternal();
	}

	public final Object removeAttribute(Object key) {
		return basicContainer.removeAttribute(key);
	}

	public final Object setAttribute(Object key, Object value) {
		return basicContainer.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return basicContainer.toString();
	}
}
