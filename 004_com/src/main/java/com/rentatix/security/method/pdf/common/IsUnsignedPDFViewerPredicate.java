/*
 * Matches a PDF viewer whose document implementation reports it is not signed, the inverse of the
 * signed check.
 */
package com.rentatix.security.method.pdf.common;

import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.pdf.functor.common.IsPDFViewerPredicate;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;

public class IsUnsignedPDFViewerPredicate extends IsPDFViewerPredicate {

	protected boolean checkPDFViewer(IViewer processor, PDFDocument document) {
		return !document.getImpl().isSigned();
	}

}
