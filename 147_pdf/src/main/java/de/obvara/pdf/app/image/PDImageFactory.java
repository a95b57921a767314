package de.obvara.pdf.app.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.filter.Filter;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDObject;

/**
 * Makes image XObjects from AWT images: lossless (Flate, with a soft mask for transparency)
 * or as JPEG (DCT).
 */
public class PDImageFactory {

	private static final COSName DK_Filter = COSName.constant("Filter"); //$NON-NLS-1$

	private static final COSName CN_XObject = COSName.constant("XObject"); //$NON-NLS-1$

	public PDImageFactory() {
		super();
	}

	protected COSStream createImageStream(int width, int height, int bits, COSName colorSpace) {
		COSDictionary dict = COSDictionary.create();
		dict.put(PDObject.DK_Type, CN_XObject);
		dict.put(PDObject.DK_Subtype, PDImage.CN_Subtype_Image);
		dict.put(PDImage.DK_Width, COSInteger.create(width));
		dict.put(PDImage.DK_Height, COSInteger.create(height));
		dict.put(PDImage.DK_BitsPerComponent, COSInteger.create(bits));
		if (colorSpace != null) {
			dict.put(PDImage.DK_ColorSpace, colorSpace);
		}
		return COSStream.create(dict);
	}

	/**
	 * A JPEG (DCT) image of <code>image</code> with <code>quality</code> (0..1). Transparency
	 * is dropped.
	 */
	public PDImage createJpegPDImage(BufferedImage image, float quality) {
		// The image is converted first, so the JPEG always has three components and gets
		// DeviceRGB.
		BufferedImage rgb = toRGB(image);
		try {
			byte[] jpeg = encodeJpeg(rgb, quality);
			return createPDImageFromJpeg(rgb, jpeg);
		} catch (IOException e) {
			// Encoding failures surface as an unchecked exception.
			throw new IllegalStateException("JPEG encoding failed", e); //$NON-NLS-1$
		}
	}

	/**
	 * A lossless image of <code>image</code>; transparency goes into a soft mask.
	 */
	public PDImage createPDImage(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		boolean alpha = image.getColorModel().hasAlpha();
		// Three bytes per pixel, row by row from the top: a 100 by 50 image gives 15000 sample
		// bytes and 5000 alpha bytes.
		byte[] samples = new byte[width * height * 3];
		byte[] alphas = alpha ? new byte[width * height] : null;
		boolean translucent = false;
		int index = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = image.getRGB(x, y);
				// getRGB yields packed ARGB; each byte cast keeps the low 8 bits, giving red,
				// green and blue.
				samples[index * 3] = (byte) (argb >> 16);
				samples[index * 3 + 1] = (byte) (argb >> 8);
				samples[index * 3 + 2] = (byte) argb;
				if (alphas != null) {
					// The unsigned shift keeps alpha in 0 to 255 without sign extension.
					alphas[index] = (byte) (argb >>> 24);
					// One pixel with alpha below 255 is enough to need a mask. An alpha image that
					// is fully opaque gets none.
					translucent |= (argb >>> 24) != 0xff;
				}
				index++;
			}
		}
		COSStream stream = createImageStream(width, height, 8, PDColorSpace.CN_CS_DeviceRGB);
		stream.getDict().put(DK_Filter, Filter.CN_Filter_FlateDecode);
		stream.setDecodedBytes(samples);
		if (translucent) {
			// The mask has the same size as the image, with one gray byte per pixel holding its
			// alpha.
			COSStream mask = createImageStream(width, height, 8, PDColorSpace.CN_CS_DeviceGray);
			mask.getDict().put(DK_Filter, Filter.CN_Filter_FlateDecode);
			mask.setDecodedBytes(alphas);
			stream.getDict().put(PDImage.DK_SMask, mask);
		}
		return PDImage.META.createFromCos(stream);
	}

	/**
	 * An image with the JPEG data <code>jpeg</code> (as it is) of <code>image</code>.
	 */
	public PDImage createPDImageFromJpeg(BufferedImage image, byte[] jpeg) {
		int components = image.getColorModel().getNumColorComponents();
		// One component gives DeviceGray, four give DeviceCMYK, and any other count gives
		// DeviceRGB.
		COSName colorSpace = components == 1 ? PDColorSpace.CN_CS_DeviceGray
				: components == 4 ? PDColorSpace.CN_CS_DeviceCMYK : PDColorSpace.CN_CS_DeviceRGB;
		COSStream stream = createImageStream(image.getWidth(), image.getHeight(), 8, colorSpace);
		stream.getDict().put(DK_Filter, Filter.CN_Filter_DCTDecode);
		if (components == 4) {
			// This Decode array inverts all four components: a sample of 0 maps to 1, and 255 maps
			// to 0.
			stream.getDict().put(PDImage.DK_Decode,
					COSArray.create(new float[] { 1, 0, 1, 0, 1, 0, 1, 0 }));
		}
		// The JPEG bytes are stored already encoded, with no decoding or re-encoding.
		stream.setEncodedBytes(jpeg);
		return PDImage.META.createFromCos(stream);
	}

	protected byte[] encodeJpeg(BufferedImage image, float quality) throws IOException {
		// The first JPEG writer found is used.
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg"); //$NON-NLS-1$
		if (!writers.hasNext()) {
			throw new IOException("no JPEG writer"); //$NON-NLS-1$
		}
		ImageWriter writer = writers.next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// The quality is clamped: 1.5 becomes 1 and -0.2 becomes 0.
			param.setCompressionQuality(Math.max(0f, Math.min(1f, quality)));
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			// The writer is disposed even on failure. The output stream is closed by then, so
			// toByteArray holds all data.
			writer.dispose();
		}
		return out.toByteArray();
	}

	protected BufferedImage toRGB(BufferedImage image) {
		if (image.getType() == BufferedImage.TYPE_INT_RGB || image.getType() == BufferedImage.TYPE_3BYTE_BGR) {
			return image;
		}
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		try {
			// Transparent pixels are composited onto white, because TYPE_INT_RGB has no alpha.
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.drawImage(image, 0, 0, null);
		} finally {
			g.dispose();
		}
		return rgb;
	}
}
