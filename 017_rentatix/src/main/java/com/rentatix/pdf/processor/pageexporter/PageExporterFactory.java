/*
 * Creates a PageExporter for the given document and ignores args. The exporter reads its page
 * range and deleteAfterExtract flag through getArgs when it runs.
 */
package com.rentatix.pdf.processor.pageexporter;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Factory for creating a {@link PageExporter} processor.
 * 
 */
public class PageExporterFactory extends CommonDocumentProcessorFactory {

	/**
	 * This is the same ID string that PageExportEffectFunctor passes to WizardTools.
	 */
	public final static String ID = "com.rentatix.pdf.processor.pageexporter.PageExporterFactory"; //$NON-NLS-1$

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		return new PageExporter(this, document);
	}

}
