package de.obvara.swing.common;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Tints an image: each pixel's color is mixed with the tint color by the mix value (0 keeps the
 * image, 1 gives the tint color); the alpha channel is kept.
 */
public class ColorTintFilter {

	private final Color mixColor;

	private final float mixValue;

	public ColorTintFilter(Color mixColor, float mixValue) {
		super();
		// A null tint means black. The mix value is clamped to 0..1, so every channel stays within
		// 0..255.
		this.mixColor = mixColor == null ? Color.BLACK : mixColor;
		this.mixValue = Math.max(0f, Math.min(1f, mixValue));
	}

	/**
	 * Filters src into dst; a null dst gets a new ARGB image of the size of src. Returns dst.
	 */
	public BufferedImage filter(BufferedImage src, BufferedImage dst) {
		int width = src.getWidth();
		int height = src.getHeight();
		if (dst == null) {
			dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		// The whole image is read at once as default ARGB, whatever the source image type.
		int[] pixels = src.getRGB(0, 0, width, height, null, 0, width);
		int mr = mixColor.getRed();
		int mg = mixColor.getGreen();
		int mb = mixColor.getBlue();
		for (int i = 0; i < pixels.length; i++) {
			int argb = pixels[i];
			int a = (argb >>> 24) & 0xff;
			int r = (argb >> 16) & 0xff;
			int g = (argb >> 8) & 0xff;
			int b = argb & 0xff;
			// Linear mix, rounded per channel: e.g. red 200 toward 0 at 0.25 gives 150.
			r = Math.round(r + (mr - r) * mixValue);
			g = Math.round(g + (mg - g) * mixValue);
			b = Math.round(b + (mb - b) * mixValue);
			pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
		dst.setRGB(0, 0, width, height, pixels, 0, width);
		return dst;
	}
}
