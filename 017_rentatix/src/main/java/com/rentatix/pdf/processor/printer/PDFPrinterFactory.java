package com.rentatix.pdf.processor.printer;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates a {@link PDFPrinter} per document (the method "Printer" of PDF documents).
 */
public class PDFPrinterFactory extends CommonDocumentProcessorFactory {

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// A new printer per call. The args are not handed to the constructor.
		return new PDFPrinter(this, document);
	}
}
