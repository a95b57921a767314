/*
 * Creates a PageInserter for the given document; ID is the same key the insert functor hands to
 * the wizard.
 */
package com.rentatix.pdf.processor.pageinserter;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

public class PageInserterFactory extends CommonDocumentProcessorFactory {

	public static final String ID = "com.rentatix.pdf.processor.pageinserter.PageInserterFactory"; //$NON-NLS-1$

	public PageInserterFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args) {
		// The args are not used here.
		return new PageInserter(this, doc);
	}
}
