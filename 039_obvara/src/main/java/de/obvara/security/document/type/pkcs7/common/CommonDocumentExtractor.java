package de.obvara.security.document.type.pkcs7.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.factory.IFactory;

/**
 * A processor that extracts a document embedded in its base document (the signed content or the
 * decrypted content); the extracted document is its result.
 */
public abstract class CommonDocumentExtractor<B extends IDocument> extends CommonDocumentProcessor {

	public CommonDocumentExtractor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void basicRun() throws Exception {
		final IDocument baseDoc = getDocument();
		// Unchecked cast: running this on a document that is not a B fails here with a
		// ClassCastException.
		IDocument result = extractDocument((B) baseDoc);
		// A null result is still set, and the run still ends as ok.
		if (result != null) {
			// the base document is kept alive until the extracted document is destroyed
			final Object referenceHandle = baseDoc.acquire();
			// The handle from acquire is the one release needs; the base document is released once
			// the extracted document is destroyed.
			result.addNotificationListener(DestroyedEvent.ID, event -> baseDoc.release(referenceHandle));
		}
		setResult(result);
		ok();
	}

	/**
	 * Extract the embedded document from the base document.
	 *
	 * @return The extracted document or <code>null</code>.
	 */
	protected abstract IDocument extractDocument(B baseDocument) throws Exception;
}
