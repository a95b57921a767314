/*
 * Builds and caches, for one PDF document, a read-only list of entries for its signed signature
 * fields, each wrapping either a parsed signature or a timestamp token. createSignatureContainer
 * keeps one container per document as a document attribute. getEntries rebuilds the list when the
 * number of signed fields differs from the cached list, reusing entries already made for the same
 * PDSignature and ordering them by the length of the revision each one signs. New entries come
 * from passing a signature to the embedded container factory and taking its timestamp or its first
 * entry. A listener forwards locator changes to locatorChanged from construction until disarm, and
 * the change log is built on first request.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.method.cms.timestamp.TimestampTokenContainer;
import de.obvara.security.method.pdf.common.PDSignatureTools;
import de.obvara.security.method.pdf.validation.PDFSignatureContainerValidatorFactory;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.UnknownSignatureContainer;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Embedded signature container.
 * <p>
 * the entries and the whole thing is read only !
 *
 */
public class PDFSignatureContainer extends
		AbstractSignatureContainer<PDFSignatureContainerEntry> {

	/**
	 * Computes a digest over a signature's byte range for validators; the range is optional, so a
	 * signature without one yields an IOException instead of a digest.
	 */
	public static class DigestProvider implements IDigestProvider {

		private final Optional<PDSignatureByteRange> byteRange;

		public DigestProvider(Optional<PDSignatureByteRange> byteRange) {
			super();
			this.byteRange = byteRange;
		}

		@Override
		public IDigest getDigest(AlgorithmSpec digestAlgorithmSpec)
				throws NoSuchAlgorithmException, IOException {
			// Both a missing range and a missing algorithm raise IOException, so callers handle a
			// single exception type for unusable input.
			if (!byteRange.isPresent()) {
				throw new IOException("No byte range available.");
			}
			if (digestAlgorithmSpec == null) {
				throw new IOException("no digest algorithm specified");
			}
			// The digester is picked by the algorithm's canonical name and is then fed the bytes
			// covered by the byte range.
			IDigester digester = DigestTools.createDigester(digestAlgorithmSpec.getAlgorithm()
					.getCanonicalName());
			return DigestTools.digest(digester, byteRange.get());
		}

	}

	/**
	 * A private Object instance serves as the key, so it matches only by identity and no other
	 * attribute key can equal it.
	 */
	private static final Object ATTR_SIGNATURE_CONTAINER = new Object();

	private static final Logger Log = LoggerFactory
			.getLogger(PDFSignatureContainer.class);

	/**
	 * Return the singleton signature container for doc
	 * <p>
	 * The signature container is automatically created if not in place before.
	 * <p>
	 * Do NOT create container instances in a concurrent environment. Check the
	 * existence of a signature container with {@link PDDocument#getAttribute(Object)}.
	 * Always call {@link #createSignatureContainer(PDDocument)} in a synchronized block !
	 */
	public static PDFSignatureContainer createSignatureContainer(
			PDDocument doc) {
		PDFSignatureContainer container = (PDFSignatureContainer) doc
				.getAttribute(ATTR_SIGNATURE_CONTAINER);
		// The first call for a document creates and stores the container; every later call returns
		// that same instance.
		if (container == null) {
			container = new PDFSignatureContainer(doc);
			doc.setAttribute(ATTR_SIGNATURE_CONTAINER, container);
		}
		return container;
	}

	/**
	 * The event values are cast to ILocator, so the "locator" attribute must hold ILocator values
	 * or null.
	 */
	private AttributeChangeListener listenLocatorChanged = new AttributeChangeListener(
			"locator") {
		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			locatorChanged((ILocator) event.getOldValue(),
					(ILocator) event.getNewValue());
		}
	};

	/**
	 * Null until the first getEntries call; replaced only when the count of signed fields no
	 * longer matches it.
	 */
	private List<PDFSignatureContainerEntry> entries;

	private IDocumentChangeLog changeLog;

	protected PDFSignatureContainer(PDDocument doc) {
		super(doc);
		// Registration happens in the constructor; disarm removes the same field instance, which
		// is why the listener is kept in a field.
		arm();
	}

	protected void arm() {
		getDoc()
				.cosGetDoc()
				.stGetDoc()
				.addNotificationListener(AttributeChangedEvent.ID,
						listenLocatorChanged);
	}

	protected List<PDFSignatureContainerEntry> collectEntries(
			List<PDAFSignatureField> signedFields,
			Map<PDSignature, PDFSignatureContainerEntry> map) {
		List<PDFSignatureContainerEntry> result = new ArrayList<>(
				signedFields.size());
		for (PDAFSignatureField field : signedFields) {
			PDSignature signature = field.getSignature();
			// Reusing the entry already made for the same PDSignature keeps its state across a
			// rebuild; only signatures not seen before go through the factory.
			PDFSignatureContainerEntry entry = map.get(signature);
			if (entry == null) {
				entry = createEntry(signature);
			}
			// createEntry returns null when the factory yields no entries, so such fields are
			// dropped and the result can be shorter than signedFields.
			if (entry != null) {
				result.add(entry);
			}
		}
		// Orders by the length of the signed revision, so an entry signing the first 10000 bytes
		// comes before one signing 25000; an entry with no known revision compares as equal to any
		// other.
		result.sort((e1, e2) -> {
			COSTools.IRevision r1 = e1.getSignedRevision();
			COSTools.IRevision r2 = e2.getSignedRevision();
			if (r1 == null || r2 == null) {
				return 0;
			}
			return Long.compare(r1.getLength(), r2.getLength());
		});
		return result;
	}

	protected PDFSignatureContainerEntry createEntry(PDSignature signature) {
		ISignatureContainer container;
		try {
			// Factory failures do not propagate: an IOException is logged as a warning, a security
			// exception only at trace level, and either one becomes an UnknownSignatureContainer
			// holding the exception.
			container = PDFEmbeddedSignatureContainerFactory.instance()
					.createSignatureContainer(signature);
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
			container = new UnknownSignatureContainer(e, false);
		} catch (GeneralSecurityException e) {
			if (Log.isEnabledForLevel(Level.TRACE)) {
				Log.trace(e.getMessage(), e);
			}
			container = new UnknownSignatureContainer(e, false);
		}
		// A timestamp container becomes a PDFTimestampEntry built from its token; any other
		// container with at least one entry becomes a PDFSignatureEntry wrapping only its first
		// entry.
		if (container instanceof TimestampTokenContainer) {
			ITimestampToken timestamp = ((TimestampTokenContainer) container).getEntry().getTimestamp();
			return new PDFTimestampEntry(this, signature, timestamp);
		}
		if (container != null && container.getSize() > 0) {
			ISignatureEntry entry = (ISignatureEntry) container.getEntries().get(0);
			return new PDFSignatureEntry(this, signature, entry);
		}
		return null;
	}

	@Override
	protected ISignatureContainerValidatorFactory createSignatureContainerValidatorFactory() {
		return new PDFSignatureContainerValidatorFactory();
	}

	protected void disarm() {
		getDoc()
				.cosGetDoc()
				.stGetDoc()
				.removeNotificationListener(AttributeChangedEvent.ID,
						listenLocatorChanged);
	}

	public byte[] getBytes() {
		return null;
	}

	public PDFSignatureEntry getCertificationSignatureEntry() {
		// Returns the first entry in revision order that has a DocMDP signature reference;
		// timestamp entries are skipped.
		for (PDFSignatureContainerEntry entry : getEntries()) {
			if (entry instanceof PDFSignatureEntry) {
				PDFSignatureEntry signatureEntry = (PDFSignatureEntry) entry;
				if (signatureEntry.isCertificationSignature()) {
					return signatureEntry;
				}
			}
		}
		return null;
	}

	@Override
	public String getContentType() {
		return "application/pdf";
	}

	/**
	 * the document for this embedded signature
	 *
	 * @return Returns the doc.
	 */
	protected PDDocument getDoc() {
		return (PDDocument) getImpl();
	}

	public synchronized IDocumentChangeLog getDocumentChangeLog() {
		// The method is synchronized, so concurrent callers build the change log only once and
		// share it.
		if (changeLog == null) {
			changeLog = DocumentChangeLog.create(getDoc());
		}
		return changeLog;
	}

	@Override
	public synchronized List<PDFSignatureContainerEntry> getEntries() {
		List<PDAFSignatureField> signedFields = getSignedFields();
		// Staleness is judged by count alone: 3 signed fields against 2 cached entries trigger a
		// rebuild, while equal counts return the cached list as it is.
		if (entries == null || signedFields.size() != entries.size()) {
			Map<PDSignature, PDFSignatureContainerEntry> map = new HashMap<>();
			if (entries != null) {
				for (PDFSignatureContainerEntry entry : entries) {
					map.put(entry.getPDSignature(), entry);
				}
			}
			entries = collectEntries(signedFields, map);
		}
		// Callers get a read-only view; a later call may replace the backing list with a new one.
		return Collections.unmodifiableList(entries);
	}

	public PDFSignatureContainerEntry getEntry(PDSignature signature) {
		for (PDFSignatureContainerEntry entry : getEntries()) {
			// Compares by identity, so the argument must be the very PDSignature instance the
			// entry holds.
			if (entry.getPDSignature() == signature) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public ILocator getLocator() {
		return getDoc().getLocator();
	}

	/**
	 * Permissions come from the transform parameters of the certification signature's DocMDP
	 * reference; with no certification signature or no such reference the result is
	 * MDPPermission.Undefined.
	 */
	public MDPPermission getPermissions() {
		PDFSignatureEntry certificationEntry = getCertificationSignatureEntry();
		if (certificationEntry != null) {
			PDSignatureReference reference = certificationEntry
					.getSignatureReference(PDTransformMethod.DK_DocMDP);
			if (reference != null) {
				return reference.getTransformParams().getPermissions();
			}
		}
		return MDPPermission.Undefined;
	}

	private List<PDAFSignatureField> getSignedFields() {
		return PDSignatureTools.getSignedFields(getDoc());
	}

	public String getTypedName() {
		return getLocator().getName();
	}

}
