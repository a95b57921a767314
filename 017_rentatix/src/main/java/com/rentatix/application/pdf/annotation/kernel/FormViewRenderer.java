/*
 * Renders each annotation for form view: hidden annotations are skipped, NoView annotations are
 * skipped except in print mode, and the rest go to the handler registered for the annotation's
 * subtype or, when none is registered, to a shared FieldContentRenderer.
 */
package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.page.PageRenderingOption;

import java.util.Map;

public class FormViewRenderer extends CommonAnnotationRenderer {

	static private final FieldContentRenderer FALLBACK_RENDERER = new FieldContentRenderer();

	public FormViewRenderer() {
	}

	@Override
	public void renderAnnotation(PDAnnotation annotation, Map renderOptions, IGraphicsContext ctx) {
		if (annotation.isHidden()) {
			return;
		}
		if (!PageRenderingOption.isPrintMode(renderOptions) && annotation.isNoView()) {
			return;
		}
		IAnnotationHandler handler = AnnotationHandlerRegistry.get().lookupAnnotationHandler(
				annotation.cosGetSubtype());
		if (handler == null) {
			// fall back to sane default
			if (annotation.isInvisible()) {
				return;
			}
			FALLBACK_RENDERER.renderAnnotation(annotation, renderOptions, ctx);
		} else {
			handler.renderAnnotation(annotation, renderOptions, ctx);
		}
	}
}
