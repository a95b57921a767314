/*
 * Gives the handler callbacks (initialize, key, mouse, page, render and focus) empty bodies, so a
 * subclass overrides only the events it needs and ignores the rest. None of these bodies consumes
 * the event.
 */
package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.viewer.model.PageEvent;

import java.util.Map;

public abstract class AnnotationHandlerAdapter implements IAnnotationHandler {

	/**
	 * Keeps no context; AbstractAnnotationHandler overrides this to store it.
	 */
	@Override
	public void initialize(IAnnotationHandlerContext context) {
	}

	@Override
	public void keyPressed(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void keyReleased(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void keyTyped(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void mouseDragged(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void mouseEntered(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void mouseExited(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void mouseMoved(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void mousePressed(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void mouseReleased(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void pageClose(PageEvent event, PDAnnotation annotation) {
	}

	@Override
	public void pageInvisible(PageEvent event, PDAnnotation annotation) {
	}

	@Override
	public void pageOpen(PageEvent event, PDAnnotation annotation) {
	}

	@Override
	public void pageVisible(PageEvent event, PDAnnotation annotation) {
	}

	@Override
	public void renderAnnotation(PDAnnotation annotation,
			Map renderContextDictionary, IGraphicsContext igc) {
	}

	/**
	 * Focus changes are ignored unless a subclass overrides this.
	 */
	@Override
	public void setFocus(IViewer viewer, PDAnnotation annotation, boolean flag) {
	}
}
