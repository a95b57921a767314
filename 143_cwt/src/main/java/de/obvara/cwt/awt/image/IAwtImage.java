package de.obvara.cwt.awt.image;

import de.obvara.cwt.image.IImage;

import java.awt.image.BufferedImage;

/**
 * An image backed by an AWT {@link BufferedImage}.
 */
public interface IAwtImage extends IImage {

	/**
	 * The image holding the pixels. CwtAwtImage returns the instance it was constructed with.
	 */
	public BufferedImage getBufferedImage();

}
