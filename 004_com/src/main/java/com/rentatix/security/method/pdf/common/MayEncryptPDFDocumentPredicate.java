/*
 * Allows encryption only for an unsigned document shown in a PDFViewer; any other viewer type
 * yields false before the signature check runs.
 */
package com.rentatix.security.method.pdf.common;

import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.processor.document.model.IViewer;

public class MayEncryptPDFDocumentPredicate extends
		IsUnsignedPDFViewerPredicate {

	@Override
	protected boolean checkPDFViewer(IViewer processor, PDFDocument document) {
		if (processor instanceof PDFViewer) {
			return super.checkPDFViewer(processor, document);
		}
		return false;		
	}

}
