package de.obvara.cwt.image;

import de.obvara.tools.locator.ILocator;

import java.io.Closeable;
import java.io.IOException;

/**
 * A source of one or more images, such as an image file (a TIFF file may hold many).
 */
public interface IImageContainer extends Closeable {

	/**
	 * Release the resources held to read the images.
	 */
	@Override
	public void close() throws IOException;

	/**
	 * @param index
	 * @return the image at <code>index</code>
	 * @throws IOException
	 *             if the image can't be read
	 * @throws IndexOutOfBoundsException
	 *             if there is no such image
	 */
	public IImageEntry getImageAt(int index) throws IOException;

	/**
	 * @return the number of images
	 */
	public int getImageCount();

	/**
	 * @return where the images come from
	 */
	public ILocator getLocator();

}
