/*
 * Builds a rendering aspect for an image document. getAspect reads a page index and optional
 * rendering parameters from the arguments. createImage then fetches that image entry through
 * getImageAt and encodes its buffered image with RenderingTools, and the bytes and the parameters'
 * format are stored on the aspect. getImageAt treats the document's implementation object as an
 * image container, so a document without one ends with null bytes instead of an error.
 */
package de.obvara.document.aspect.document.image.rendering;

import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.IImageEntry;
import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.document.image.common.ImageAspectProvider;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspect;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspectType;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.aspect.type.rendering.RenderingTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import org.springframework.beans.factory.annotation.Autowired;

public class DocumentRenderingAspectProvider extends ImageAspectProvider {

	public DocumentRenderingAspectProvider(@Autowired DocumentRenderingAspectType type) {
		super(type);
	}

	/**
	 * Empty body, so this class prepares nothing in this step.
	 */
	protected void build() {
		// do nothing
	}

	/**
	 * Create a representation for image <code>index</code>.
	 * 
	 * @param document
	 * @param index
	 * @param renderParams
	 * @return The rendered image.
	 */
	public byte[] createImage(IDocument document, int index, RenderingParameters renderParams) {
		IImageEntry imageEntry = getImageAt(document, index);
		// No image at the index, or no container at all, gives null instead of an exception, and
		// getAspect then stores null bytes.
		if (imageEntry == null) {
			return null;
		}
		// The entry is viewed as an AWT image so that its BufferedImage can go to
		// RenderingTools.writeImage, where the parameters shape the output.
		IAwtImage awtImage = (IAwtImage) imageEntry.asImage(IAwtImage.class);
		return RenderingTools.writeImage(awtImage.getBufferedImage(), renderParams);
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		DocumentRenderingAspect aspect = new DocumentRenderingAspect(getType(), document);
		// The page index falls back to 1 when "pageIndex" is not given, so a request without it
		// asks getImageAt for index 1.
		int index = ArgTools.getIntStrict(args, "pageIndex", 1);
		Object oRenderingParameters = ArgTools.getObject(args, "renderingParameters", null);
		// Anything under "renderingParameters" that is not a RenderingParameters, null included,
		// is replaced by a default instance, so the format read below always comes from a real
		// object.
		RenderingParameters renderingParameters = (oRenderingParameters instanceof RenderingParameters) ? (RenderingParameters) oRenderingParameters
				: new RenderingParameters();
		aspect.setBytes(createImage(document, index, renderingParameters));
		aspect.setFormat(renderingParameters.getFormat());
		return aspect;
	}

	protected IImageEntry getImageAt(IDocument document, int index) {
		try {
			// Any exception here, including a ClassCastException when the implementation is not an
			// IImageContainer, is rethrown as InternalServerErrorException with the cause kept.
			IImageContainer imageContainer = (IImageContainer) document.getImpl();
			if (imageContainer == null) {
				return null;
			}
			return imageContainer.getImageAt(index);
		} catch (Exception e) {
			throw new InternalServerErrorException("error reading document", e);
		}
	}
}
