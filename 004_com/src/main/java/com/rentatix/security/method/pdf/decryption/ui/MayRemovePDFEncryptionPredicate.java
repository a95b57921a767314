/*
 * Adds a viewer-type requirement to IsPDFDecryptablePredicate: the viewer must be a PDFViewer
 * before the inherited checks run.
 */
package com.rentatix.security.method.pdf.decryption.ui;

import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.processor.document.model.IViewer;

public class MayRemovePDFEncryptionPredicate extends
		IsPDFDecryptablePredicate {


	@Override
	protected boolean checkPDFViewer(IViewer viewer, PDFDocument document) {
		if (!(viewer instanceof PDFViewer)) {
			return false;
		}
		return super.checkPDFViewer(viewer, document);
	}

}
