package de.obvara.cwt.image;

/**
 * One image within an {@link IImageContainer}.
 */
public interface IImageEntry {

	/**
	 * Return the image in the representation <code>type</code> (for example an AWT image).
	 * 
	 * @param type
	 *            the requested image interface
	 * @return the image, never <code>null</code>
	 * @throws IllegalArgumentException
	 *             if the entry can't be represented as <code>type</code>
	 */
	public IImage asImage(Class<?> type);

	public IImageContainer getContainer();

	public int getHeight();

	/**
	 * @return the position of the entry within its container
	 */
	public int getIndex();

	public int getWidth();

}
