/*
 * Matches a PDF viewer whose document implementation reports it is signed, answering the base
 * predicate's per-viewer check.
 */
package com.rentatix.security.method.pdf.common;

import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.pdf.functor.common.IsPDFViewerPredicate;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;

public class IsSignedPDFViewerPredicate extends IsPDFViewerPredicate {

	protected boolean checkPDFViewer(IViewer processor, PDFDocument document) {
		return document.getImpl().isSigned();
	}

}
