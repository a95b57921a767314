/*
 * Accepts a PDF viewer only if it may edit its document and the PDF's access permissions allow
 * assembling. It refines IsPDFViewerPredicate by overriding that class's PDF hook.
 */
package com.rentatix.pdf.functor.common;

import com.rentatix.document.pdf.PDFDocument;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.viewer.common.EditorTools;

public class IsPDFViewerAssemblePredicate extends IsPDFViewerPredicate {

	@Override
	protected boolean checkPDFViewer(IViewer _viewer, PDFDocument _doc) {
		// The editing check comes first, so permissions are read only for viewers that may edit.
		if (!EditorTools.mayEditDocument(_viewer)) {
			return false;
		}
		PDDocument pdDoc = _doc.getImpl();
		return pdDoc.getAccessPermissions().mayAssemble();
	}

}
