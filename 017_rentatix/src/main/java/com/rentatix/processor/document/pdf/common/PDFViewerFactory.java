package com.rentatix.processor.document.pdf.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.pdf.PDFDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

/**
 * Creates the {@link PDFViewer} of a PDF document, at most one per document (see
 * {@link DocumentViewPartProcessorFactory}); the document must be a {@link PDFDocument}.
 */
public class PDFViewerFactory extends DocumentViewPartProcessorFactory {

	/**
	 * The ID is the class name, so moving or renaming the class changes the ID that callers look
	 * up.
	 */
	public static final String ID = PDFViewerFactory.class.getName();

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(IDocument document, IArgs args) {
		// A document that is not a PDFDocument fails here with ClassCastException.
		return new PDFViewer(this, (PDFDocument) document);
	}

}
