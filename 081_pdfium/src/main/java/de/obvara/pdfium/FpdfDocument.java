package de.obvara.pdfium;

import de.obvara.nativec.PseudoObject;
import de.obvara.pdfium.nativec.FPDF_DOCUMENT;

/**
 * Wraps a native document; pages loaded from it should be closed before the document.
 */
public class FpdfDocument extends PseudoObject<FPDF_DOCUMENT> implements AutoCloseable {
	public FpdfDocument(final FPDF_DOCUMENT nativeDocument) {
		super(nativeDocument);
	}

	@Override
	public void close() {
		Fpdfview.closeDocument(this);
	}

	public int getPageCount() {
		return Fpdfview.getDocumentPageCount(this);
	}

	public FpdfPage loadPage(final int index) throws PdfiumException {
		return Fpdfview.loadPage(this, index);
	}
}
