package de.obvara.pdfium;

// The error of a PDFium call that failed (a null handle or false result).
/**
 * A PDFium call failed; {@link Fpdfview#getLastError()} may tell why.
 */
public class PdfiumException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message or cause of its own.
	 */
	public PdfiumException() {
		super();
	}
}
