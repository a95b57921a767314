package com.rentatix.batch.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.batch.BatchDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

/**
 * Creates the {@link BatchEditor} of a batch document (its view part in the main window).
 */
public class BatchEditorFactory extends DocumentViewPartProcessorFactory {

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(IDocument document, IArgs args) {
		// The cast holds only for batch documents. Any other document type fails here with a
		// ClassCastException.
		return new BatchEditor(this, (BatchDocument) document);
	}
}
