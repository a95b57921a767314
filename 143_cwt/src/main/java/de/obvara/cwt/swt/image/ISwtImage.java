package de.obvara.cwt.swt.image;

import de.obvara.cwt.image.IImage;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * An image available as SWT image data.
 */
public interface ISwtImage extends IImage {

	/**
	 * @return the SWT image for <code>device</code>; it belongs to the receiver and must not be
	 *         disposed by the caller
	 */
	public Image getImage(Device device);

	/**
	 * The source data from which the SWT image for each device is created.
	 */
	public ImageData getImageData();

}
