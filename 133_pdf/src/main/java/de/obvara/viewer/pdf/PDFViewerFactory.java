/*
 * Creates a PDFViewer for a document, casting it to PDFDocument, so any other document type fails
 * with a ClassCastException; the args are not read.
 */
package de.obvara.viewer.pdf;

import com.rentatix.document.pdf.PDFDocument;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.viewer.common.CommonViewerFactory;

/**
 * A factory creating viewers for PDF documents.
 * 
 */
public class PDFViewerFactory extends CommonViewerFactory {

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) throws ObjectCreationException {
		return new PDFViewer(this, (PDFDocument) document);
	}

}
