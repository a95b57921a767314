// Stand-in for the native PDFium binding (de.obvara.pdfium.nativec: PDFium structures and function tables); the native PDFium library is not available here.
package de.obvara.pdfium.nativec;

import de.obvara.nativec.type.NativeVoid;

/**
 * The PDFium handle type FPDF_BITMAP (an opaque pointer).
 */
public class FPDF_BITMAP extends NativeVoid {

	public FPDF_BITMAP(long address) {
		super(address);
	}
}
