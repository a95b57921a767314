/*
 * Abstract document processor for PDF documents. getPDDoc casts the document implementation to
 * PDDocument, so it throws ClassCastException when the document is backed by anything else.
 */
package com.rentatix.pdf.processor.common;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

public abstract class PDFProcessor extends CommonDocumentProcessor {

	public PDFProcessor(IFactory factory, IDocument document) {
		super(factory, document);
	}

	public PDDocument getPDDoc() {
		return (PDDocument) getDocument().getImpl();
	}

}
