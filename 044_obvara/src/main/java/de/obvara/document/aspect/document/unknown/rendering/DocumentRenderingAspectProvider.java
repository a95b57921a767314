/*
 * Serves the rendering aspect for documents of any type, since getDocumentClass returns IDocument.
 * getAspect reads the page index and rendering parameters from the args. createImage has
 * renderPage draw a 500 by 500 black-and-white placeholder page, then encodes it with ImageIO in
 * the requested format. The bytes and the format name are stored on the aspect. Both createImage
 * and renderPage are protected, so subclasses can override them.
 */
package de.obvara.document.aspect.document.unknown.rendering;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.common.CommonAspectProvider;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspect;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspectType;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This {@link CommonAspectProvider} adds the capability to access the rendered image to a
 * document
 */
public class DocumentRenderingAspectProvider extends CommonAspectProvider {

	public DocumentRenderingAspectProvider(@Autowired DocumentRenderingAspectType type) {
		super(type);
	}

	protected byte[] createImage(IDocument document, int pageIndex,
			RenderingParameters renderParams) {

		BufferedImage img = renderPage();

		ByteArrayOutputStream os = new ByteArrayOutputStream(100000);
		String format = renderParams.getFormat();
		// ImageIO looks up a writer by format name; if none matches, the iterator is empty and
		// next() throws NoSuchElementException.
		ImageWriter imgWriter = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam imgParam = imgWriter.getDefaultWriteParam();
		// Compression is set only for writers that support it, and the compression value is read
		// as a percentage, so 75 becomes a quality of 0.75.
		if (imgParam.canWriteCompressed()) {
			imgParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			imgParam.setCompressionQuality((float) (renderParams.getCompression() / 100.0));
		}
		final ImageOutputStream outputStream = new MemoryCacheImageOutputStream(os);
		imgWriter.setOutput(outputStream);
		IIOImage outputImage = new IIOImage(img, null, null);
		try {
			imgWriter.write(null, outputImage, imgParam);
			// Closing the memory-cache stream flushes its buffered bytes into os, so toByteArray
			// below sees the whole encoded image.
			outputStream.close();
		} catch (IOException e) {
			// Write failures surface as a JAX-RS 500 error rather than a checked IOException.
			throw new InternalServerErrorException("error writing image", e);
		}
		imgWriter.dispose();

		return os.toByteArray();
	}

	@Override
	public Class<? extends IDocument> getDocumentClass() {

		return IDocument.class;
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {

		DocumentRenderingAspect aspect = new DocumentRenderingAspect(getType(), document);
		int index = ArgTools.getIntStrict(args, "pageIndex", 1);
		Object oRenderingParameters = ArgTools.getObject(args, "renderingParameters", null);
		// Any args value that is not a RenderingParameters instance, including none at all, falls
		// back to a default RenderingParameters, whose format then drives both the encoding and
		// the aspect's format.
		RenderingParameters renderingParameters = (oRenderingParameters instanceof RenderingParameters)
				? (RenderingParameters) oRenderingParameters
				: new RenderingParameters();
		aspect.setBytes(createImage(document, index, renderingParameters));
		aspect.setFormat(renderingParameters.getFormat());
		return aspect;
	}

	/**
	 * Method will only render a placeholder page stating that the document is not supported.
	 *
	 * @return The rendered page
	 */
	protected BufferedImage renderPage() {

		Rectangle2D rect = new Rectangle2D.Double(0, 0, 500, 500);
		BufferedImage image = null;
		IGraphicsContext graphics = null;
		try {
			// TYPE_BYTE_BINARY stores one bit per pixel, so the white background and black text
			// map onto its two colours.
			int imageType = BufferedImage.TYPE_BYTE_BINARY;
			image = new BufferedImage((int) rect.getWidth(), (int) rect.getHeight(),
					imageType);
			Graphics2D g2 = (Graphics2D) image.getGraphics();
			graphics = new CwtAwtGraphicsContext(g2);
			graphics.setBackgroundColor(Color.WHITE);
			graphics.clip(rect);
			graphics.fill(rect);
			graphics.setFont(Font.getFont("Helvetica"));
			graphics.setForegroundColor(Color.BLACK);
			graphics.drawString("Document not supported", 0, 200);

			return image;

		} finally {
			// The graphics context is disposed even when drawing fails, while the returned image
			// stays usable.
			if (graphics != null) {
				graphics.dispose();
			}
		}
	}

}
