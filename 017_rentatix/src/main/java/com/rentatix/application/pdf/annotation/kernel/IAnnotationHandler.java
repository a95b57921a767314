package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.viewer.model.PageEvent;

import java.util.Map;

/**
 * An IAnnotationHandler handles user interaction with an annotation type
 * 
 * <p>
 * An IAnnotationHandler has two tasks:
 * <ul>
 * <li>provide a type aspecific rendering of annotations</li>
 * <li>provide type aspecific edit operations on the annotations</li>
 * </ul>
 * 
 * 
 */
public interface IAnnotationHandler {

	/**
	 * the name of the annotation type handled by this instance
	 * 
	 * @return the name of this annotation type
	 */
	COSName getAnnotationType();

	/**
	 * 
	 * @param context
	 *            the handler context
	 */
	void initialize(IAnnotationHandlerContext context);

	/**
	 * 
	 * @param event
	 *            the key event
	 */
	void keyPressed(EdgetEvent event, PDAnnotation annotation);

	/**
	 * 
	 * @param event
	 *            the key event
	 */
	void keyReleased(EdgetEvent event, PDAnnotation annotation);

	/**
	 * 
	 * @param event
	 *            the key event
	 */
	void keyTyped(EdgetEvent event, PDAnnotation annotation);

	/**
	 * The mouse is dragged on the annotation
	 * 
	 * @param event
	 * @param annotation
	 */
	void mouseDragged(EdgetEvent event, PDAnnotation annotation);

	/**
	 * The mouse pointer enters the annotation
	 * 
	 * @param event
	 * @param annotation
	 */
	void mouseEntered(EdgetEvent event, PDAnnotation annotation);

	/**
	 * The mouse pointer exits the annotation
	 * 
	 * @param event
	 * @param annotation
	 */
	void mouseExited(EdgetEvent event, PDAnnotation annotation);

	/**
	 * 
	 * @param event
	 *            the mouse event
	 */
	void mouseMoved(EdgetEvent event, PDAnnotation annotation);

	/**
	 * The mouse button is pressed while the pointer is on the annotation
	 * 
	 * @param event
	 * @param annotation
	 */
	void mousePressed(EdgetEvent event, PDAnnotation annotation);

	/**
	 * The mouse button is released while the pointer is on the annotation
	 * 
	 * 
	 * @param event
	 * @param annotation
	 */
	void mouseReleased(EdgetEvent event, PDAnnotation annotation);

	/**
	 * Lifecycle notifications for the page holding the annotation: opened, closed, and made
	 * visible or invisible in the viewer.
	 */
	void pageClose(PageEvent event, PDAnnotation annotation);

	void pageInvisible(PageEvent event, PDAnnotation annotation);

	void pageOpen(PageEvent event, PDAnnotation annotation);

	void pageVisible(PageEvent event, PDAnnotation annotation);

	/**
	 * 
	 * @param field
	 * @param renderOptions
	 * @param ctx
	 */
	void renderAnnotation(PDAnnotation field, Map renderOptions, IGraphicsContext ctx);

	/**
	 * 
	 * @param viewer
	 * @param field
	 * @param state
	 */
	void setFocus(IViewer viewer, PDAnnotation field, boolean state);

}
