// Stand-in for the native PDFium binding (de.obvara.pdfium.nativec: PDFium structures and function tables); the native PDFium library is not available here.
package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.CallbackAdapter;

/**
 * The PDFium structure FPDF_FILEACCESS: the file length and the callback that reads a block.
 */
public class FPDF_FILEACCESS {

	private long fileLen;

	private CallbackAdapter getBlock;

	public FPDF_FILEACCESS() {
		super();
	}

	public void setFileLen(long fileLen) {
		this.fileLen = fileLen;
	}

	public void setGetBlock(CallbackAdapter getBlock) {
		this.getBlock = getBlock;
	}
}
