package de.obvara.pdf.platform.cwt.image.awt;

import java.awt.image.BufferedImage;

import de.obvara.pdf.app.image.PDImageFactory;
import de.obvara.pdf.pd.PDImage;

/**
 * Converts an AWT image to an image XObject, lossless or (if preferred and the image is
 * opaque) as JPEG.
 */
public class ImageConverterAwt2Pdf {

	/** The JPEG quality used. */
	public static final float JPEG_QUALITY = 0.85f;

	private final BufferedImage image;

	private PDImage pdImage;

	private boolean preferJpeg;

	public ImageConverterAwt2Pdf(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	/**
	 * @return the image XObject (made once)
	 */
	public PDImage getPDImage() {
		// The image is made once, so setPreferJpeg after the first call has no effect.
		if (pdImage == null) {
			PDImageFactory factory = new PDImageFactory();
			// JPEG has no alpha channel, so an image with alpha is always stored lossless.
			if (preferJpeg && !image.getColorModel().hasAlpha()) {
				pdImage = factory.createJpegPDImage(image, JPEG_QUALITY);
			} else {
				pdImage = factory.createPDImage(image);
			}
		}
		return pdImage;
	}

	public boolean isPreferJpeg() {
		return preferJpeg;
	}

	public void setPreferJpeg(boolean preferJpeg) {
		this.preferJpeg = preferJpeg;
	}
}
