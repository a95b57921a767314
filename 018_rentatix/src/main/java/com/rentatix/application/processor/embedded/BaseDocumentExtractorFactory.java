package com.rentatix.application.processor.embedded;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;

/**
 * Factory for the processor that extracts the document that a document stands for: the base
 * document that its {@link IBaseDocumentResolver} adapter resolves, for instance the content
 * that a timestamp or an evidence record protects.
 */
public class BaseDocumentExtractorFactory extends CommonDocumentProcessorFactory {

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument<?> document, IArgs args) {
		return new CommonDocumentExtractor<IDocument>(this, document) {
			@Override
			protected IDocument extractDocument(IDocument baseDocument) throws Exception {
				IBaseDocumentResolver resolver = AdapterTools.getAdapter(baseDocument, IBaseDocumentResolver.class, null);
				return resolver.resolveBaseDocument(baseDocument);
			}
		};
	}
}
