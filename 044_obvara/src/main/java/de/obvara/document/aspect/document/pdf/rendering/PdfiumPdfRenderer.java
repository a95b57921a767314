/*
 * Renders a PDF page through the PDFium native binding. createImage opens the document's random
 * access and loads the document into PDFium with a callback that reads blocks on demand. It holds
 * the class lock for the whole load and render, so native calls never overlap. The page is drawn
 * onto a white bitmap in gray or BGR, and the bitmap's bytes are wrapped as a BufferedImage
 * raster. I/O and PDFium errors are logged and rethrown unchecked.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.type.rendering.RenderingParameters;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.pdfium.FpdfBitmap;
import de.obvara.pdfium.FpdfDocument;
import de.obvara.pdfium.FpdfPage;
import de.obvara.pdfium.Fpdfview;
import de.obvara.pdfium.PdfiumException;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.awt.Dimension;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfiumPdfRenderer extends AbstractRenderer {

    /**
     * PDFium calls this to fetch bytes. It seeks the random access to the requested position and
     * reads into the given buffer.
     */
    private static class GetBlock extends Fpdfview.GetBlockAdapter {

        private IRandomAccess randomAccess;

        public GetBlock(IRandomAccess randomAccess) {
            this.randomAccess = randomAccess;
        }

		@Override
        protected void invoke(long position, byte[] buffer) throws IOException {
            randomAccess.seek(position);
            randomAccess.read(buffer);
        }
    }

    private static final Logger Log = LoggerFactory.getLogger(PdfiumPdfRenderer.class);

    static {
        // the binding initializes PDFium as it is first used: without its native library no renderer
        // is created, and the rendering provider takes its fallback renderer
        Fpdfview.getLastError();
    }

    public PdfiumPdfRenderer(PDFDocument document, int pageIndex, RenderingParameters renderParams) {
        super(new PageBasedImageDetails(document, pageIndex, renderParams));
    }

	@Override
	public BufferedImage createImage() {
		try {
			// A fresh random access is opened for each call and closed in the finally block below,
			// even when rendering fails.
			final IRandomAccess randomAccess = getImageDetails().getDocument().getLocator().getRandomAccess();
			try {
				// serialize access to the native library
				synchronized (PdfiumPdfRenderer.class) {
					// An optional "password" attribute opens encrypted documents; without it, null
					// is passed.
					Object password = getImageDetails().getDocument().getAttribute("password");
					return createImage(randomAccess, (password != null) ? password.toString() : null);
				}
			} finally {
				try {
					randomAccess.close();
				} catch (IOException ignore) {
				}
			}
		} catch (IOException | PdfiumException ex) {
			Log.warn(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	}

    protected BufferedImage createImage(FpdfDocument fpdfDocument) throws PdfiumException {
        final Dimension imageDimension = getImageDetails().getImageDimension();

        int format;
        ColorSpace colorSpace;
        int pixelStride;
        int[] bandOffsets;

        switch (getImageDetails().getImageType()) {
            case BINARY:
            case GRAY:
                // BINARY is rendered as 8-bit gray, and INDEXED below as 24-bit colour. The result
                // is therefore always a gray or RGB image, whatever type was requested.
                format = 1; // 8 bit gray
                colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
                pixelStride = 1;
                bandOffsets = new int[] {0};
                break;
            case INDEXED:
            case RGB:
                format = 2; // 24 bit BGR
                colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
                pixelStride = 3;
                // Each pixel's bytes are stored as B, G, R, so the red band is at offset 2 and
                // blue at offset 0.
                bandOffsets = new int[] {2, 1, 0};
                break;
            default:
                throw new UnreachableCodeError();
        }
        try (final FpdfPage fpdfPage = fpdfDocument.loadPage(getImageDetails().getPageIndex());
             final FpdfBitmap fpdfBitmap = Fpdfview.createBitmap(imageDimension.width, imageDimension.height, format)) {
            // The bitmap is filled white first so that areas the page does not paint stay white.
            Fpdfview.fillBitmapRect(fpdfBitmap, imageDimension.width, imageDimension.height, 0xFFFFFFFF);
            fpdfBitmap.renderPage(fpdfPage, 0, 0, imageDimension.width, imageDimension.height, 0x01);

            ColorModel colorModel = new ComponentColorModel(colorSpace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

            final byte[] buffer = fpdfBitmap.getBuffer();

            // The bitmap's stride is used as the row length, since it can be larger than width
            // times pixelStride.
            WritableRaster raster = Raster.createInterleavedRaster(new DataBufferByte(buffer, buffer.length), imageDimension.width, imageDimension.height,
                    fpdfBitmap.getStride(), pixelStride, bandOffsets, null);
            return new BufferedImage(colorModel, raster, true, null);
        }
    }

    protected BufferedImage createImage(IRandomAccess randomAccess, String password) throws IOException, PdfiumException {
        // The PDFium document is closed once the image has been built.
        try (FpdfDocument fpdfDocument = Fpdfview.loadDocument(randomAccess.getLength(), new GetBlock(randomAccess), password)) {
            return createImage(fpdfDocument);
        }
    }

    @Override
    public PageBasedImageDetails getImageDetails() {
        // The constructor always supplies PageBasedImageDetails, so this cast holds.
        return (PageBasedImageDetails) super.getImageDetails();
    }
}
