package de.obvara.cwt.awt.image;

import de.obvara.cwt.environment.IGraphicsContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * An {@link IAwtImage} holding a {@link BufferedImage}.
 */
public class CwtAwtImage implements IAwtImage {

	/**
	 * Size of the image created by {@link #createErrorImage(Exception)}.
	 */
	private static final int ERROR_SIZE = 32;

	/**
	 * Create a placeholder image for an image that could not be loaded: a white square with a red
	 * cross.
	 * 
	 * @param e
	 *            the reason
	 * @return the placeholder
	 */
	public static CwtAwtImage createErrorImage(Exception e) {
		// ARGB image; the square is first filled opaque white so the red cross shows on any
		// background.
		BufferedImage image = new BufferedImage(ERROR_SIZE, ERROR_SIZE,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, ERROR_SIZE, ERROR_SIZE);
			g.setColor(Color.RED);
			// The frame at (1, 1) with side ERROR_SIZE - 3 = 29 keeps the 3 pixel stroke inside
			// the 32 pixel square. The diagonals run from 4 to 27.
			g.setStroke(new BasicStroke(3));
			g.drawRect(1, 1, ERROR_SIZE - 3, ERROR_SIZE - 3);
			g.drawLine(4, 4, ERROR_SIZE - 5, ERROR_SIZE - 5);
			g.drawLine(4, ERROR_SIZE - 5, ERROR_SIZE - 5, 4);
		} finally {
			// Disposing in finally releases the graphics even if drawing throws.
			g.dispose();
		}
		CwtAwtImage result = new CwtAwtImage(image);
		// A non-null error is what marks this image as a placeholder; see getError.
		result.error = e;
		return result;
	}

	private final BufferedImage bufferedImage;

	private Exception error;

	public CwtAwtImage(BufferedImage bufferedImage) {
		super();
		this.bufferedImage = bufferedImage;
	}

	@Override
	public void drawGraphics(IGraphicsContext graphics, float x, float y) {
		graphics.drawImage(this, x, y);
	}

	@Override
	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}

	/**
	 * @return the reason for an error image, <code>null</code> for a regular image
	 */
	public Exception getError() {
		return error;
	}

	@Override
	public int getHeight() {
		return bufferedImage.getHeight();
	}

	@Override
	public int getWidth() {
		return bufferedImage.getWidth();
	}

}
