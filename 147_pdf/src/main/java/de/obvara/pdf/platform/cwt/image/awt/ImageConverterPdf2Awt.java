package de.obvara.pdf.platform.cwt.image.awt;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.rendering.PDFBoxTools;

/**
 * Converts an image XObject to an AWT image (decoding by PDFBox).
 *
 * @throws IllegalArgumentException from {@link #getBufferedImage()} if the image can't be
 *         decoded
 */
public class ImageConverterPdf2Awt {

	private BufferedImage bufferedImage;

	private final PDImage image;

	public ImageConverterPdf2Awt(PDImage image) {
		this.image = image;
	}

	/**
	 * @return the decoded image (made once)
	 * @throws IllegalArgumentException if the image can't be decoded
	 */
	public BufferedImage getBufferedImage() {
		if (bufferedImage == null) {
			// Our COS objects are copied into PDFBox objects; anything other than a stream,
			// including a null object, is rejected.
			COSBase cos = new PDFBoxTools.Converter().convert(image.cosGetObject());
			if (!(cos instanceof COSStream)) {
				throw new IllegalArgumentException("no image stream"); //$NON-NLS-1$
			}
			try {
				PDImageXObject xobject = new PDImageXObject(
						new org.apache.pdfbox.pdmodel.common.PDStream((COSStream) cos), null);
				bufferedImage = xobject.getImage();
			} catch (IOException | RuntimeException e) {
				throw new IllegalArgumentException("can't decode image: " + e.getMessage(), e); //$NON-NLS-1$
			}
			if (bufferedImage == null) {
				throw new IllegalArgumentException("can't decode image"); //$NON-NLS-1$
			}
		}
		return bufferedImage;
	}

	public PDImage getImage() {
		return image;
	}
}
