/*
 * Enables page deletion only where the superclass check passes and the PDF has at least two pages.
 */
package com.rentatix.pdf.processor.pagedeleter;

import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.pdf.functor.common.IsPDFViewerAssemblePredicate;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;

public class PageDeleteEnabledFunctor extends IsPDFViewerAssemblePredicate {

  @Override
  protected boolean checkPDFViewer(IViewer viewer, PDFDocument document) {
    if (!super.checkPDFViewer(viewer, document)) {
      return false;
    }
    PDDocument pdf = document.getImpl();
    if (pdf.getPageTree().getCount() > 1) {
      return true;
    }
    return false;
  }
}
