package de.obvara.pdfium;

import de.obvara.nativec.PseudoObject;
import de.obvara.pdfium.nativec.FPDF_DOCUMENT;
import de.obvara.pdfium.nativec.FPDF_FILEACCESS;

/**
 * Wraps a native document; pages loaded from it should be closed before the document.
 */
public class FpdfDocument extends PseudoObject<FPDF_DOCUMENT> implements AutoCloseable {
	/**
	 * The file access structure and its block callback of a custom document, which PDFium reads
	 * through until the document is closed; null for a document loaded from a file path.
	 */
	private final FPDF_FILEACCESS fileAccess;

	private final Fpdfview.GetBlockAdapter getBlock;

	public FpdfDocument(final FPDF_DOCUMENT nativeDocument) {
		this(nativeDocument, null, null);
	}

	public FpdfDocument(final FPDF_DOCUMENT nativeDocument, final FPDF_FILEACCESS fileAccess,
			final Fpdfview.GetBlockAdapter getBlock) {
		super(nativeDocument);
		this.fileAccess = fileAccess;
		this.getBlock = getBlock;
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
