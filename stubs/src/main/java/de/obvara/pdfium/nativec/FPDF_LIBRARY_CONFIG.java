// Stand-in for the native PDFium binding (de.obvara.pdfium.nativec: PDFium structures and function tables); the native PDFium library is not available here.
package de.obvara.pdfium.nativec;

/**
 * The PDFium structure FPDF_LIBRARY_CONFIG; only its version field is used.
 */
public class FPDF_LIBRARY_CONFIG {

	private int version;

	public FPDF_LIBRARY_CONFIG() {
		super();
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
