// Stand-in for the native PDFium binding (de.obvara.pdfium.nativec: PDFium structures and function tables); the native PDFium library is not available here.
package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.CallbackAdapter;

/**
 * The PDFium structure FPDF_SYSFONTINFO: the version and the system font callbacks.
 */
public class FPDF_SYSFONTINFO {

	private int version;

	private CallbackAdapter enumFonts;

	private CallbackAdapter getFont;

	private CallbackAdapter getFontData;

	private CallbackAdapter deleteFont;

	public FPDF_SYSFONTINFO() {
		super();
	}

	public void setDeleteFont(CallbackAdapter deleteFont) {
		this.deleteFont = deleteFont;
	}

	public void setEnumFonts(CallbackAdapter enumFonts) {
		this.enumFonts = enumFonts;
	}

	public void setGetFont(CallbackAdapter getFont) {
		this.getFont = getFont;
	}

	public void setGetFontData(CallbackAdapter getFontData) {
		this.getFontData = getFontData;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
