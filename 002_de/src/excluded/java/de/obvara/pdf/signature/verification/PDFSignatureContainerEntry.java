/*
 * Wraps a PDSignature so it can act as a signature container entry. Attribute access, the document
 * and the implementation object all come from the wrapped signature, and extended validation data
 * comes from the document security store. The signed part of the document is found in two ways:
 * first through the revision that defines the signature object, and otherwise by cutting the
 * document locator at the end of the signature's byte range. Subclasses supply the hash algorithm
 * name.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorViewport;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.List;

public abstract class PDFSignatureContainerEntry implements
		ISignatureContainerEntry, IExtendedValidationDataSupport,
		IAdapterSupport {

	private static final ILogger Log = PACKAGE.Log;

	private final PDSignature pdSignature;

	protected PDFSignatureContainerEntry(PDSignature pdSignature) {
		this.pdSignature = pdSignature;
	}

	@Override
	public <T> T getAdapter(Class<T> adapterType) {
		if (adapterType == ISignatureContainerEntryExtender.class) {
			// Only ISignatureContainerEntryExtender is adapted, and each call creates a new
			// PDFValidationDataExtender; any other type gives null.
			return (T) new PDFValidationDataExtender();
		}
		return null;
	}

	@Override
	public final Object getAttribute(Object key) {
		return getPDSignature().getAttribute(key);
	}

	@Override
	public PDDocument getDoc() {
		return getPDSignature().getDoc();
	}

	/**
	 * @return the extended validation data stored in the document
	 */
	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return PDFDocumentSecurityStore.get(getDoc());
	}

	@Override
	abstract public String getHashAlgorithmName();

	@Override
	public Object getImpl() {
		return getPDSignature();
	}

	public PDSignature getPDSignature() {
		return pdSignature;
	}

	/**
	 * @return The locator for the signed part of this signature.
	 */
	@Override
	public ILocator getSignedDocument() {
		// The revision that defines this signature object gives the most precise signed scope, so
		// the byte range is only a fallback.
		COSTools.IRevision signedRevision = getSignedRevision();
		if (signedRevision != null) {
			return signedRevision.createLocator();
		}
		ILocator locator = getDoc().getLocator();
		if (locator == null) {
			return null;
		}
		COSArray byteRange = getPDSignature().cosGetByteRange();
		// The byte range is read as offset/length pairs, so fewer than two numbers or an odd count
		// yields no locator.
		if (byteRange == null || byteRange.size() < 2
				|| byteRange.size() % 2 != 0) {
			return null;
		}
		// The end is the offset plus the length of the last pair; for [0 840 960 1200] this is 960
		// + 1200 = 2160, so the viewport spans 0 to 2160.
		long end = byteRange.get(byteRange.size() - 2).asInteger().longValue()
				+ byteRange.get(byteRange.size() - 1).asInteger().longValue();
		int start = 0;
		LocatorViewport signedDocumentLocator = new LocatorViewport(locator);
		signedDocumentLocator.setStart(start);
		signedDocumentLocator.setEnd(start + end);
		signedDocumentLocator.setReadOnly();
		return signedDocumentLocator;
	}

	/**
	 * @return The revision of the {@link PDDocument} signed by this
	 *         signature. {@code null} if no revision of the entries
	 *         {@link PDDocument} is signed by this signature.
	 */
	public COSTools.IRevision getSignedRevision() {
		// The signature dictionary must be an indirect object, since its object number is the key
		// matched against the revisions.
		int myObjectKey = getPDSignature().cosGetObject()
				.getIndirectObject().getKey().getObjectNumber();
		List<COSTools.IRevision> revisions;
		try {
			// If the revisions cannot be read, a warning is logged and the signature is treated as
			// signing no revision.
			revisions = COSTools.getRevisions(getDoc().cosGetDoc());
		} catch (IOException | COSLoadException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}

		// The first revision, in the order getRevisions returns them, that defines the object
		// number wins; no match gives null.
		return revisions.stream().filter(e -> e.definesObject(myObjectKey))
				.findFirst().orElse(null);
	}

	@Override
	public final Object removeAttribute(Object key) {
		return getPDSignature().removeAttribute(key);
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		return getPDSignature().setAttribute(key, value);
	}
}
