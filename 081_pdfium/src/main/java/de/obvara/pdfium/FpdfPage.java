package de.obvara.pdfium;

import de.obvara.nativec.PseudoObject;
import de.obvara.pdfium.nativec.FPDF_PAGE;

import java.awt.geom.Rectangle2D;

/**
 * Wraps a native page; close() releases it, and it must not be used afterwards.
 */
public class FpdfPage extends PseudoObject<FPDF_PAGE> implements AutoCloseable {
	public FpdfPage(final FPDF_PAGE nativePage) {
		super(nativePage);
	}

	@Override
	public void close() {
		Fpdfview.closePage(this);
	}

	/**
	 * Get bounding box
	 * 
	 * @return the bounding box
	 * @throws PdfiumException
	 */
	public Rectangle2D.Float getBoundingBox() throws PdfiumException {
		return Fpdfview.getPageBoundingBox(this);
	}

	/**
	 * Get height
	 * 
	 * @return the height
	 * @throws PdfiumException 
	 */
	public double getHeight() throws PdfiumException {
		return Fpdfview.getPageHeight(this);
	}

	/**
	 * Get width
	 * 
	 * @return the width
	 * @throws PdfiumException 
	 */
	public double getWidth() throws PdfiumException {
		return Fpdfview.getPageWidth(this);
	}
}
