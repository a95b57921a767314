/*
 * Builds PageExchanger processors. It reads the "sourceDocument" argument through DocumentTools
 * and turns an IOException from that lookup into an ObjectCreationException. A missing source is
 * rejected with an IllegalArgumentException. Otherwise it returns a PageExchanger with the source
 * already set, so processors made here never reach the null check in basicRun.
 */
package com.rentatix.pdf.processor.pageexchanger;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Factory for creating a {@link PageExchanger} processor.
 * 
 */
public class PageExchangerFactory extends CommonDocumentProcessorFactory {

	/**
	 * This is the same ID string that PageExchangeEffectFunctor passes to WizardTools.
	 */
	public final static String ID = "com.rentatix.pdf.processor.pageexchanger.PageExchangerFactory"; //$NON-NLS-1$

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
			throws ObjectCreationException {
		IDocument sourceDocument = null;
		try {
			sourceDocument = DocumentTools.getDocument(args, "sourceDocument"); //$NON-NLS-1$
		} catch (final IOException e) {
			throw new ObjectCreationException(e);
		}
		if (sourceDocument == null) {
			throw new IllegalArgumentException("'sourceDocument may not be null"); //$NON-NLS-1$
		}
		PageExchanger processor = new PageExchanger(this, document);
		processor.setSourceDocument(sourceDocument);
		return processor;
	}
}
