package de.obvara.pdf.platform.cwt.image;

import de.obvara.cwt.image.IImage;

/**
 * An image in a platform representation that can be drawn on any graphics context, also
 * into PDF content.
 */
public interface IPlatformImage extends IImage {

}
