package de.obvara.security.device.deepsign.activity.util;

import de.obvara.security.device.deepsign.app.signature.DeepSignSignerException;

import io.nayuki.qrcodegen.QrCode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Objects;

import javax.imageio.ImageIO;

public class QrCodeTools {

	/**
	 * Returns a raster image depicting the specified QR Code, with the specified
	 * module scale, border modules, and module colors.
	 * <p>
	 * For example, scale=10 and border=4 means to pad the QR Code with 4 light
	 * border modules on all four sides, and use 10&#xD7;10 pixels to represent
	 * each module.
	 *
	 * @param qr
	 *            the QR Code to render (not {@code null})
	 * @param scale
	 *            the side length (measured in pixels, must be positive) of each
	 *            module
	 * @param border
	 *            the number of border modules to add, which must be non-negative
	 * @param lightColor
	 *            the color to use for light modules, in 0xRRGGBB format
	 * @param darkColor
	 *            the color to use for dark modules, in 0xRRGGBB format
	 * @return a new image representing the QR Code, with padding and scaling.
	 * @throws NullPointerException
	 *             if the QR Code is {@code null}
	 * @throws IllegalArgumentException
	 *             if the scale or border is out of range, or if {scale,
	 *             border, size} cause the image dimensions to exceed
	 *             Integer.MAX_VALUE
	 */
	private static BufferedImage toImage(QrCode qr, int scale, int border, int lightColor, int darkColor) {
		Objects.requireNonNull(qr);
		if (scale <= 0 || border < 0)
			throw new IllegalArgumentException("Value out of range");
		// Guards the int multiplication below: for example, size 25 with border 10 and scale 4
		// gives (25 + 20) * 4 = 180 pixels, but values past Integer.MAX_VALUE / scale would
		// overflow.
		if (border > Integer.MAX_VALUE / 2 || qr.size + border * 2L > Integer.MAX_VALUE / scale)
			throw new IllegalArgumentException("Scale or border too large");

		int sideLength = (qr.size + border * 2) * scale;

		BufferedImage result = new BufferedImage(sideLength, sideLength, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < result.getHeight(); y++) {
			for (int x = 0; x < result.getWidth(); x++) {
				// Pixel coordinates are mapped to module coordinates; pixels inside the border
				// give negative or too-large indexes, which qrcodegen's getModule reports as
				// light.
				int adjustedX = x / scale - border;
				int adjustedY = y / scale - border;
				boolean color = qr.getModule(adjustedX, adjustedY);
				result.setRGB(x, y, color ? darkColor : lightColor);
			}
		}
		return result;
	}

	/**
	 * Create a Base64 String of the given Registration Link.
	 *
	 * @param registrationLink
	 *            The link to encode.
	 * @return The Base64 String with the QR-Code image.
	 * @throws DeepSignSignerException
	 *             in case of an error.
	 */
	public String createQrCodeBase64String(String registrationLink) throws DeepSignSignerException {
		// Medium error correction; text too long for any QR version makes the library throw an
		// unchecked exception, which is not wrapped here.
		QrCode qr = QrCode.encodeText(registrationLink, QrCode.Ecc.MEDIUM);
		// Scale 4 with a 10-module border, white background and black modules; for example, a
		// 25-module code becomes 180 by 180 pixels.
		BufferedImage img = toImage(qr, 4, 10, 0xffffff, 0x000000);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", outputStream);
		} catch (Exception e) {
			throw new DeepSignSignerException(e);
		}

		byte[] imageBytes = outputStream.toByteArray();

		return Base64.getEncoder().encodeToString(imageBytes);
	}
}
