/*
 * Exposes a CMS signature container under the general signature container interface. It forwards
 * attributes, content type, size, locator and the detached and internal flags to a
 * CMSSignatureContainer built from either a parsed CMS structure or a CMSSignature. Its entries
 * are the wrapped container's entries, each rewrapped as a Pkcs7Sha1SignatureEntry that points
 * back to this wrapper. Adapter lookup supplies a basic container validator.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;

public class Pkcs7Sha1SignatureContainer implements ISignatureContainer,
		IAdapterSupport {

	/**
	 * Set once in a constructor and never reassigned; equality, hashing and the string form all
	 * derive from it.
	 */
	private CMSSignatureContainer basicSignatureContainer;

	public Pkcs7Sha1SignatureContainer(CMS cms) {
		basicSignatureContainer = new CMSSignatureContainer(cms);
	}

	public Pkcs7Sha1SignatureContainer(CMSSignature signature) {
		basicSignatureContainer = new CMSSignatureContainer(signature);
	}

	/**
	 * getEntries builds every entry through this method, so an override changes the entry type
	 * returned for each signer.
	 */
	protected Pkcs7Sha1SignatureEntry createEntry(CMSSignatureEntry basicEntry) {
		return new Pkcs7Sha1SignatureEntry(this, basicEntry);
	}

	/**
	 * Two wrappers compare by their wrapped containers, anything else is compared with the wrapped
	 * container directly; hashCode matches the wrapped one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof Pkcs7Sha1SignatureContainer) {
			return basicSignatureContainer
					.equals(((Pkcs7Sha1SignatureContainer) obj).basicSignatureContainer);
		}
		return basicSignatureContainer.equals(obj);
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> clazz) {
		// A new validator is made on each request; every other requested type gives null.
		if (clazz == ISignatureContainerValidator.class) {
			return (T) new BasicSignatureContainerValidator();
		}
		return null;
	}

	public final Object getAttribute(Object key) {
		return basicSignatureContainer.getAttribute(key);
	}

	public CMSSignatureContainer getBasicSignatureContainer() {
		return basicSignatureContainer;
	}

	public String getContentType() {
		return basicSignatureContainer.getContentType();
	}

	@Override
	public List<? extends ISignatureEntry> getEntries() {
		// A new list and new wrappers are made on each call, and the entry wrapper keeps identity
		// equality, so entries from two calls are not equal to each other.
		List<CMSSignatureEntry> basicEntries = basicSignatureContainer.getEntries();
		List<ISignatureEntry> entries = new ArrayList<ISignatureEntry>();
		for (CMSSignatureEntry basicEntry : basicEntries) {
			entries.add(createEntry(basicEntry));
		}
		return entries;
	}

	public Object getImpl() {
		return basicSignatureContainer.getImpl();
	}

	public ILocator getLocator() {
		return basicSignatureContainer.getLocator();
	}

	@Override
	public int getSize() {
		return basicSignatureContainer.getSize();
	}

	@Override
	public int hashCode() {
		// Hashing by the wrapped container keeps hashCode consistent with equals, which also
		// defers to it.
		return basicSignatureContainer.hashCode();
	}

	public boolean isDetached() {
		return basicSignatureContainer.isDetached();
	}

	public boolean isInternal() {
		return basicSignatureContainer.isInternal();
	}

	public final Object removeAttribute(Object key) {
		return basicSignatureContainer.removeAttribute(key);
	}

	public final Object setAttribute(Object key, Object o) {
		return basicSignatureContainer.setAttribute(key, o);
	}

	@Override
	public String toString() {
		return basicSignatureContainer.toString();
	}

}
