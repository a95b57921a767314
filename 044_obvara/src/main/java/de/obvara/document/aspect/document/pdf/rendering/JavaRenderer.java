/*
 * Renders with Java2D. createImage allocates a blank BufferedImage of the details' type and
 * dimension, then passes its graphics to the subclass's renderContent. The graphics are disposed
 * even when drawing throws.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.tools.exception.UnreachableCodeError;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public abstract class JavaRenderer extends AbstractRenderer {

	public JavaRenderer(ImageDetails imageDetails) {
		super(imageDetails);
	}

	public BufferedImage createBlankImage() {
		int imageType;

		// Maps each ImageType to the matching BufferedImage pixel layout.
		switch (getImageDetails().getImageType()) {
		case BINARY:
			imageType = BufferedImage.TYPE_BYTE_BINARY;
			break;
		case GRAY:
			imageType = BufferedImage.TYPE_BYTE_GRAY;
			break;
		case INDEXED:
			imageType = BufferedImage.TYPE_BYTE_INDEXED;
			break;
		case RGB:
			imageType = BufferedImage.TYPE_INT_RGB;
			break;
		default:
			throw new UnreachableCodeError();
		}

		final Dimension imageDimension = getImageDetails().getImageDimension();
		// The subclass details must already have set the dimension. A zero width or height makes
		// the BufferedImage constructor throw IllegalArgumentException.
		return new BufferedImage(imageDimension.width, imageDimension.height, imageType);
	}

	@Override
	public BufferedImage createImage() {
		final BufferedImage image = createBlankImage();
		final Graphics2D graphics = (Graphics2D) image.getGraphics();
		try {
			renderContent(graphics);
		} finally {
			graphics.dispose();
		}
		return image;
	}

	protected abstract void renderContent(Graphics2D graphics);
}
