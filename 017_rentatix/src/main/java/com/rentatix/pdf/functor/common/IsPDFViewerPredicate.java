/*
 * Base predicate over viewers. The final checkViewer rejects every viewer whose document is not a
 * PDFDocument and passes the rest to checkPDFViewer. Subclasses override that hook to add
 * conditions; by default it accepts every PDF viewer.
 */
package com.rentatix.pdf.functor.common;

import com.rentatix.document.pdf.PDFDocument;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.IsViewerPredicate;
import de.obvara.processor.document.model.IViewer;

public class IsPDFViewerPredicate extends IsViewerPredicate {

	protected boolean checkPDFViewer(IViewer _viewer, PDFDocument _doc) {
		return true;
	}

	@Override
	protected final boolean checkViewer(IViewer _viewer) {
		IDocument doc = _viewer.getDocument();
		// The instanceof test lets checkPDFViewer receive an already cast PDFDocument.
		if (doc instanceof PDFDocument) {
			return checkPDFViewer(_viewer, (PDFDocument) doc);
		}
		return false;
	}

}
