package de.obvara.swing.control;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Image helpers for the controls of this package.
 */
class GraphicsUtilities {

	private GraphicsUtilities() {
	}

	/**
	 * An image with alpha channel in the format of the default screen, so drawing it is fast; a
	 * plain ARGB image where there is no screen.
	 */
	public static BufferedImage createCompatibleTranslucentImage(int width,
			int height) {
		// A headless system has no screen device to ask, and asking for one would throw.
		if (GraphicsEnvironment.isHeadless()) {
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		GraphicsConfiguration configuration = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration();
		// TRANSLUCENT asks for a full alpha channel rather than bitmask transparency, in the
		// screen's pixel layout.
		return configuration.createCompatibleImage(width, height,
				Transparency.TRANSLUCENT);
	}
}
