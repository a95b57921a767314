package de.obvara.cwt.image;

import de.obvara.cwt.environment.IGraphicsContext;

/**
 * A toolkit independent image.
 */
public interface IImage {

	/**
	 * Draw the receiver to <code>graphics</code> with its upper left corner at (x, y).
	 */
	public void drawGraphics(IGraphicsContext graphics, float x, float y);

	/**
	 * @return the height in pixels
	 */
	public int getHeight();

	/**
	 * @return the width in pixels
	 */
	public int getWidth();

}
