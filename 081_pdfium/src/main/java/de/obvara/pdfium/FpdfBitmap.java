/*
 * Wraps a native PDFium bitmap handle and forwards each operation to the static helpers in
 * Fpdfview, which pass the wrapped handle to the native calls. Because close and destroy are the
 * same call, a try-with-resources block frees the native bitmap, and the wrapper must not be used
 * after that.
 */
package de.obvara.pdfium;

import de.obvara.nativec.PseudoObject;
import de.obvara.pdfium.nativec.FPDF_BITMAP;

public class FpdfBitmap extends PseudoObject<FPDF_BITMAP> implements AutoCloseable {
	public FpdfBitmap(final FPDF_BITMAP nativeBitmap) {
		super(nativeBitmap);
	}

	@Override
	public void close() {
		destroy();
	}

	public void destroy() {
		Fpdfview.destroyBitmap(this);
	}

	public void fillRect(final int width, final int height, final int color) {
		Fpdfview.fillBitmapRect(this, width, height, color);
	}

	/**
	 * Get data buffer
	 * 
	 * @return the buffer
	 */
	public byte[] getBuffer() {
		// The byte count is the number of rows times the bytes per row, so every row is copied,
		// including any row padding. For example, stride 400 and height 100 give 40000 bytes.
		final int size = getStride() * getHeight();
		return Fpdfview.getBitmapBuffer(this, size);
	}

	private int getHeight() {
		return Fpdfview.getBitmapHeight(this);
	}

	/**
	 * Get stride
	 * 
	 * @return the stride
	 */
	public int getStride() {
		return Fpdfview.getBitmapStride(this);
	}

	public void renderPage(final FpdfPage page, final int startX, final int startY, final int sizeX, final int sizeY) {
		Fpdfview.renderPage(this, page, startX, startY, sizeX, sizeY, 0);
	}

	public void renderPage(final FpdfPage page, final int startX, final int startY, final int sizeX, final int sizeY,
			final int flags) {
		Fpdfview.renderPage(this, page, startX, startY, sizeX, sizeY, flags);
	}
}
