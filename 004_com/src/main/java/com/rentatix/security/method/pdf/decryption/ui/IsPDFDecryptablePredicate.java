/*
 * Narrows the inherited viewer check, holding only when the superclass check passes and the
 * viewer's PDF document is encrypted. Encryption alone is never enough.
 */
package com.rentatix.security.method.pdf.decryption.ui;

import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.security.method.pdf.common.IsUnsignedPDFViewerPredicate;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;

public class IsPDFDecryptablePredicate extends IsUnsignedPDFViewerPredicate {


	@Override
	protected boolean checkPDFViewer(IViewer viewer, PDFDocument document) {
		if (!super.checkPDFViewer(viewer, document)) {
			return false;
		}
		PDDocument pddoc = document.getImpl();
		return pddoc.isEncrypted() ;
	}

}
