package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.AbstractPageRenderer;
import de.obvara.pdf.rendering.page.PageRenderingException;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

/**
 * A render supporting most rendering aspects and providing the basic
 * renderAnnotation(PDAnnotation, Map, IGraphicsContext) method.
 * 
 * <p>
 * The {@link CommonAnnotationRenderer} renders annotation. In PDF annotations
 * are represented as a {@link PDAnnotation} instance.
 * 
 * 
 */
abstract public class CommonAnnotationRenderer extends AbstractPageRenderer {

	/**
	 * <p>
	 * The rendering process is implemented with a renderAnnotation method. This
	 * method will be called for every contained annotation in the page.
	 * 
	 */
	abstract public void renderAnnotation(PDAnnotation annotation, Map renderOptions, IGraphicsContext ctx);

	protected CommonAnnotationRenderer() {
	}

	/**
	 * This implementation obtains the list of annotations and passes each of
	 * them to the renderAnnotation(PDAnnotation, Map, IGraphicsContext)
	 * method.
	 * 
	 * <p>
	 * Annotation rectangles will be check for intersection with the clipping
	 * rectangle of the graphics context if present.
	 * 
	 */
	@Override
	public void renderPage(final PDPage page, Map<String, String> renderOptions, IGraphicsContext ctx)
			throws PageRenderingException {

		// The list is ordered with links and widgets last, so those are painted on top.
		List<PDAnnotation> annotationList = AnnotationTools.getAnnotations(page);
		if (annotationList == null || annotationList.size() == 0) {
			return;
		}
		Shape clip = ctx.getClip();
		for (PDAnnotation annotation : annotationList) {
			CDSRectangle rect = annotation.getRectangle();
			// Annotations without a rectangle are always rendered, since they cannot be tested
			// against the clip.
			if (rect != null) {
				Rectangle2D annotationRect = rect.toNormalizedRectangle();
				// Annotations fully outside the clip are skipped.
				if (clip != null && !clip.intersects(annotationRect)) {
					continue;
				}
			}
			renderAnnotation(annotation, renderOptions, ctx);
		}
	}
}
