package com.rentatix.application.processor.embedded;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;

/**
 * This processor tries to extract an embedded document out of a main
 * document. The concrete extraction is delegated to subclasses.
 * 
 * The extracted document is the result of the processor.
 * 
 */
abstract public class CommonDocumentExtractor<B extends IDocument> extends CommonDocumentProcessor {

	public CommonDocumentExtractor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void basicRun() throws Exception {
		final IDocument baseDoc = getDocument();
		// A null result is still set as the result and the run still ends with ok.
		IDocument result = extractDocument((B) baseDoc);
		if (result != null) {
			// tag the document for further reference when viewers are disposing
			// etc.
			EmbeddedDocumentTools.setBaseDocument(result, baseDoc);
			// keep the base document alive until the extracted document is
			// destroyed
			final Object referenceHandle = baseDoc.acquire();
			result.addNotificationListener(DestroyedEvent.ID, new INotificationListener() {
				public void handleEvent(Event event) {
					baseDoc.release(referenceHandle);
				}
			});
		}
		setResult(result);
		ok();
	}

	/**
	 * Extract the embedded document from the base document.
	 * 
	 * @param baseDocument
	 * @return The extracted document or <code>null</code>.
	 */
	abstract protected IDocument extractDocument(B baseDocument) throws Exception;

}
