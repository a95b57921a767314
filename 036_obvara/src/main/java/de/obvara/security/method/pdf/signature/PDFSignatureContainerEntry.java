/*
 * Base for an entry tied to one PDSignature inside a PDFSignatureContainer. Attribute access is
 * passed to the PDSignature, so attributes stay with the signature object rather than the entry.
 * The document, the validation data store and the signed revision are all reached through that
 * signature and the container's change log, and getSignedDocument turns them into a read-only view
 * of the bytes the signature covers.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.method.pdf.validation.PDFValidationDataExtender;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorViewport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract for an entry for a {@link PDSignature}.
 *
 */
public abstract class PDFSignatureContainerEntry implements
		ISignatureContainerEntry, IExtendedValidationDataSupport, IAdapterSupport {

	private static final Logger Log = LoggerFactory
			.getLogger(PDFSignatureContainerEntry.class);

	private final PDSignature pdSignature;

	private final PDFSignatureContainer signatureContainer;

	protected PDFSignatureContainerEntry(PDFSignatureContainer signatureContainer,
			PDSignature pdSignature) {
		super();
		this.signatureContainer = signatureContainer;
		this.pdSignature = pdSignature;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		// Subclasses that don't handle a type fall back here, where only the extender type gets an
		// answer, a new PDFValidationDataExtender on each call; any other type gives null.
		if (clazz == ISignatureContainerEntryExtender.class) {
			return (T) new PDFValidationDataExtender();
		}
		return null;
	}

	@Override
	public final Object getAttribute(Object key) {
		return getPDSignature().getAttribute(key);
	}

	public PDDocument getDoc() {
		return getPDSignature().getDoc();
	}

	/**
	 * The extended validation data of the document this signature is part of.
	 */
	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return PDFDocumentSecurityStore.get(getDoc());
	}

	public abstract AlgorithmSpec getHashAlgorithmSpec();

	public Object getImpl() {
		return getPDSignature();
	}

	/**
	 * @return Returns the PDSignature.
	 */
	public PDSignature getPDSignature() {
		return pdSignature;
	}

	/**
	 * The signature container this entry is part of.
	 */
	@Override
	public PDFSignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	public ILocator getSignedDocument() {
		// Prefers a locator for the revision that defines the signature object in the change log.
		COSTools.IRevision revision = getSignedRevision();
		if (revision != null) {
			return revision.createLocator();
		}
		ILocator docLocator = getDoc().getLocator();
		if (docLocator == null) {
			return null;
		}
		COSArray ranges = getPDSignature().cosGetByteRange();
		// As a fallback, the byte range must hold a nonzero, even count of numbers; the last
		// offset/length pair sets the end, so for 0 840 960 12000 the view spans bytes 0 to 960 +
		// 12000 = 12960.
		if ((ranges != null) && (ranges.size() >= 2)
				&& (ranges.size() % 2 == 0)) {
			long offset = ranges.get(ranges.size() - 2).asInteger().longValue();
			long length = ranges.get(ranges.size() - 1).asInteger().longValue();
			long start = 0;
			long totalLength = offset + length;
			LocatorViewport locator = new LocatorViewport(docLocator);
			locator.setStart(start);
			locator.setEnd(start + totalLength);
			// The view is made read-only, so the signed bytes can't be written through it.
			locator.setReadOnly();
			return locator;
		}
		return null;
	}

	public COSTools.IRevision getSignedRevision() {
		// The container builds its change log on the first call; the revision returned is the one
		// that defines the signature's indirect object.
		IDocumentChangeLog changeLog = getSignatureContainer()
				.getDocumentChangeLog();
		COSIndirectObject signatureObject = getPDSignature().cosGetObject()
				.getIndirectObject();
		return changeLog.getDefiningRevision(signatureObject);
	}

	@Override
	public final Object removeAttribute(Object key) {
		return getPDSignature().removeAttribute(key);
	}

	@Override
	public final Object setAttribute(Object key, Object o) {
		return getPDSignature().setAttribute(key, o);
	}

}
