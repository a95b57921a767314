package de.obvara.document.aspect.type.rendering;

import jakarta.ws.rs.InternalServerErrorException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public final class RenderingTools {

	public static final int BUFFER_SIZE = 100 * 1000;

	public static final double PERCENTILE = 100;

	private RenderingTools() {
	}

	/**
	 * Write given bufferedImage as ImageIO data in the format given by the
	 * rendering parameters
	 *
	 * @param bufferedImage
	 * @return byte array of image data.
	 */
	public static byte[] writeImage(BufferedImage bufferedImage, RenderingParameters renderParams) {
		// Initial capacity of about 100 KB; the stream grows past it as needed.
		ByteArrayOutputStream os = new ByteArrayOutputStream(BUFFER_SIZE);
		String format = renderParams.getFormat();
		// next() throws NoSuchElementException when ImageIO has no writer for the format name.
		ImageWriter imgWriter = ImageIO.getImageWritersByFormatName(format).next();

		ImageWriteParam imgParam = imgWriter.getDefaultWriteParam();
		// Quality is only applied when the format supports compression, so PNG or uncompressed
		// writers ignore it.
		if (imgParam.canWriteCompressed()) {
			imgParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// For example, compression 70 gives quality 0.7; ImageIO accepts only values from 0 to
			// 1.
			imgParam.setCompressionQuality((float) (renderParams.getCompression() / PERCENTILE));
		}

		ImageOutputStream outputStream = new MemoryCacheImageOutputStream(os);
		imgWriter.setOutput(outputStream);
		IIOImage outputImage = new IIOImage(bufferedImage, null, null);

		try {
			imgWriter.write(null, outputImage, imgParam);
			outputStream.close();
		} catch (IOException e) {
			// I/O failures become HTTP 500 errors; the writer is not disposed on this path.
			throw new InternalServerErrorException("error writing image", e);
		}
		imgWriter.dispose();

		// The memory cache stream has been flushed and closed before the bytes are read here.
		return os.toByteArray();
	}
}
