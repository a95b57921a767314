package de.obvara.cwt.swt.image;

import de.obvara.cwt.awt.image.CwtAwtImage;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.swt.environment.CwtSwtGraphicsContext;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * An {@link ISwtImage} holding SWT image data; the SWT images made from it are kept per device
 * and disposed with the device.
 */
public class CwtSwtImage implements ISwtImage {

	/**
	 * Convert SWT image data to an AWT image (with alpha).
	 */
	public static BufferedImage toBufferedImage(ImageData data) {
		// Each pixel is read through the palette, so both indexed and direct palettes give true
		// RGB values.
		BufferedImage image = new BufferedImage(data.width, data.height,
				BufferedImage.TYPE_INT_ARGB);
		PaletteData palette = data.palette;
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = palette.getRGB(data.getPixel(x, y));
				// Per-pixel alpha data or a global alpha applies when present; otherwise the pixel
				// is opaque (255).
				int alpha = data.alphaData != null || data.alpha != -1 ? data.getAlpha(x, y) : 255;
				// The transparent pixel value overrides any alpha, making those pixels fully
				// transparent.
				if (data.transparentPixel != -1 && data.getPixel(x, y) == data.transparentPixel) {
					alpha = 0;
				}
				image.setRGB(x, y, (alpha << 24) | (rgb.red << 16) | (rgb.green << 8) | rgb.blue);
			}
		}
		return image;
	}

	private final ImageData imageData;

	/**
	 * One SWT image per device, created on first request; guarded by this object's lock.
	 */
	private final Map<Device, Image> images = new HashMap<Device, Image>();

	public CwtSwtImage(ImageData imageData) {
		super();
		this.imageData = imageData;
	}

	/**
	 * Release the SWT images made from the data.
	 */
	public synchronized void dispose() {
		for (Image image : images.values()) {
			if (!image.isDisposed()) {
				image.dispose();
			}
		}
		images.clear();
	}

	@Override
	public void drawGraphics(IGraphicsContext graphics, float x, float y) {
		// Only an SWT context draws the cached device image; any other context gets a fresh AWT
		// copy, converted on every call.
		if (graphics instanceof CwtSwtGraphicsContext) {
			graphics.drawImage(this, x, y);
		} else {
			graphics.drawImage(new CwtAwtImage(toBufferedImage(imageData)), x, y);
		}
	}

	@Override
	public int getHeight() {
		return imageData.height;
	}

	@Override
	public synchronized Image getImage(final Device device) {
		Image image = images.get(device);
		if (image == null || image.isDisposed()) {
			image = new Image(device, imageData);
			images.put(device, image);
			// Ties the cached images to the display's lifetime; a hook is registered each time an
			// image is created here.
			if (device instanceof org.eclipse.swt.widgets.Display) {
				((org.eclipse.swt.widgets.Display) device).disposeExec(this::dispose);
			}
		}
		return image;
	}

	@Override
	public ImageData getImageData() {
		return imageData;
	}

	@Override
	public int getWidth() {
		return imageData.width;
	}

}
