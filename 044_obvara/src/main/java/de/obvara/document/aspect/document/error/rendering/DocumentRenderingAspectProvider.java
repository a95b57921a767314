/*
 * Renders an ErrorDocument as an image. getAspect reads the page index and rendering parameters
 * from the arguments, and renderPage draws the error code and message in black on a white 500 by
 * 500 one-bit image. createImage then encodes that image with ImageIO into a byte array in the
 * requested format. The bytes and the format name are stored on a new DocumentRenderingAspect.
 */
package de.obvara.document.aspect.document.error.rendering;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.common.CommonAspectProvider;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspect;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspectType;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.error.ErrorDocument;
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

public class DocumentRenderingAspectProvider extends CommonAspectProvider<ErrorDocument> {

    public DocumentRenderingAspectProvider(@Autowired DocumentRenderingAspectType type) {
        super(type);
    }

    protected byte[] createImage(ErrorDocument document, int pageIndex, RenderingParameters renderParams) {
        BufferedImage img = renderPage(document);

        ByteArrayOutputStream os = new ByteArrayOutputStream(100000);
        String format = renderParams.getFormat();

        // Uses the first registered writer for the format name. A name that ImageIO has no writer
        // for makes next() throw NoSuchElementException.
        ImageWriter imgWriter = ImageIO.getImageWritersByFormatName(format).next();
        ImageWriteParam imgParam = imgWriter.getDefaultWriteParam();
        // Compression is set only where the writer supports it. The percentage is mapped to
        // ImageIO's 0 to 1 quality scale, so a compression of 75 gives 0.75.
        if (imgParam.canWriteCompressed()) {
            imgParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            imgParam.setCompressionQuality((float) (renderParams.getCompression() / 100.0));
        }
        ImageOutputStream outputStream = new MemoryCacheImageOutputStream(os);
        imgWriter.setOutput(outputStream);
        IIOImage outputImage = new IIOImage(img, null, null);
        try {
            imgWriter.write(null, outputImage, imgParam);
            // Closing the cache stream flushes its pending data into os, which has to happen
            // before toByteArray. os itself stays open.
            outputStream.close();
        } catch (IOException e) {
            // Write failures surface as an HTTP 500 through the JAX-RS exception.
            throw new InternalServerErrorException("error writing image", e); //$NON-NLS-1$
        }
        imgWriter.dispose();
        return os.toByteArray();
    }

    @Override
    public IAspect getAspect(ErrorDocument document, IArgs args) {
        DocumentRenderingAspect aspect = new DocumentRenderingAspect(getType(), document);
        // If the arguments are missing, the page index falls back to 1 and the parameters fall
        // back to a default RenderingParameters. A renderingParameters value of any other type is
        // also replaced by the default.
        int index = ArgTools.getIntStrict(args, "pageIndex", 1);
        Object oRenderingParameters = ArgTools.getObject(args, "renderingParameters", null);
        RenderingParameters renderingParameters = (oRenderingParameters instanceof RenderingParameters) ? (RenderingParameters) oRenderingParameters
                : new RenderingParameters();
        aspect.setBytes(createImage(document, index, renderingParameters));
        aspect.setFormat(renderingParameters.getFormat());
        return aspect;
    }

    @Override
    public Class<ErrorDocument> getDocumentClass() {
        return ErrorDocument.class;
    }

    protected BufferedImage renderPage(ErrorDocument document) {
        Rectangle2D rect = new Rectangle2D.Double(0, 0, 500, 500);

        BufferedImage image = null;
        IGraphicsContext graphics = null;
        // The plain word is used when the document carries no error; otherwise the code and
        // message are joined by a colon.
        String message = "Error";
        if (document.getError() != null) {
            message = document.getError().getCode() + ": " + document.getError().getMessage();
        }
        try {
            // One bit per pixel, so only black and white can appear, and the white fill and black
            // text keep to that.
            int imageType = BufferedImage.TYPE_BYTE_BINARY;
            image = new BufferedImage((int) rect.getWidth(), (int) rect.getHeight(), imageType);
            Graphics2D g2 = (Graphics2D) image.getGraphics();
            graphics = new CwtAwtGraphicsContext(g2);

            graphics.setBackgroundColor(Color.WHITE);
            graphics.clip(rect);
            graphics.fill(rect);

            graphics.setFont(Font.getFont("Helvetica"));
            graphics.setForegroundColor(Color.BLACK);
            // The baseline is at y 200 from the left edge, and text wider than 500 pixels falls
            // outside the image.
            graphics.drawString(message, 0, 200);

            return image;
        } finally {
            // The context is disposed even when drawing throws, while the image is still returned
            // to the caller.
            if (graphics != null) {
                graphics.dispose();
            }
        }
    }
}
