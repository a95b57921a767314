package de.obvara.swing.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class SwingToolsTest {

	@Test
	void iconsAreFoundWithoutExtensionElseTheDefaultComes() {
		// The name has no extension; the icon found is the one 32 pixels wide.
		ImageIcon view = SwingTools.getIcon("icons/view",
				de.obvara.swing.control.GlowButton.class, null);
		assertNotNull(view);
		assertEquals(32, view.getIconWidth());
		ImageIcon fallback = new ImageIcon();
		// An unknown name gives back the default passed in, the same instance.
		assertSame(fallback, SwingTools.getIcon("icons/none",
				de.obvara.swing.control.GlowButton.class, fallback));
	}

	@Test
	void glowFiltersBlurAndTintButKeepTheAlpha() {
		BufferedImage image = new BufferedImage(21, 1, BufferedImage.TYPE_INT_ARGB);
		// One opaque pixel in the middle of a 21 pixel row; all other pixels are fully
		// transparent.
		image.setRGB(10, 0, 0xff000000);
		BufferedImage blurred = SwingTools.getGaussianBlurFilter(3, true, 1f)
				.filter(image, null);
		int total = 0;
		for (int x = 0; x < 21; x++) {
			// The top byte is the alpha, 0 to 255.
			total += blurred.getRGB(x, 0) >>> 24;
		}
		// the alpha is spread over the 7 pixels of the kernel (each rounded down), not lost
		assertEquals(255, total, 7);
		// Radius 3 spreads pixel 10 over pixels 7 to 13, so pixel 6 stays transparent.
		assertEquals(0, blurred.getRGB(6, 0) >>> 24);

		BufferedImage tinted = new ColorTintFilter(Color.RED, 1f).filter(image, null);
		// At full strength the opaque black pixel becomes opaque red.
		assertEquals(0xffff0000, tinted.getRGB(10, 0));
		assertEquals(0, tinted.getRGB(0, 0) >>> 24);
	}
}
