package com.rentatix.application.pdf.annotation.tool;

import com.rentatix.application.pdf.annotation.kernel.AnnotationToolSession;
import com.rentatix.application.pdf.annotation.kernel.IAnnotationHandler;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.CommonToolSession;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;

/**
 * The tool of the PDF viewers of a window that hands the mouse and key events of the viewer to the
 * handlers of the annotations under the mouse (their {@link IAnnotationHandler}), after the
 * selection of its {@link AnnotationToolSession}.
 */
public class AnnotationTool extends CommonTool {

	/**
	 * The session on one PDF viewer. The annotation under the mouse is the armed one: it gets the
	 * enter and exit, and the press, drag and release that start on it.
	 */
	protected static class Session extends AnnotationToolSession {

		public Session(CommonTool tool, IViewer viewer) {
			super(tool, viewer);
		}

		/**
		 * None: the viewer draws the annotations through their handlers already.
		 */
		@Override
		protected IPageRenderer createAnnotationRenderer() {
			return null;
		}

		/**
		 * Hands <code>event</code> to <code>method</code> of the handler of
		 * <code>annotation</code>; nothing for no annotation or none with a handler.
		 */
		protected void dispatch(HandlerMethod method, EdgetEvent event, PDAnnotation annotation) {
			// An annotation without a handler gets no events, and neither does a move over no
			// annotation.
			IAnnotationHandler handler = annotation == null ? null : lookupAnnotationHandler(annotation);
			if (handler != null) {
				method.call(handler, event, annotation);
			}
		}

		@Override
		protected void onKeyDown(EdgetEvent event) {
			super.onKeyDown(event);
			// Key events go to the armed annotation, not to the one found at the event position.
			dispatch(IAnnotationHandler::keyPressed, event, getArmedAnnotation());
		}

		@Override
		protected void onKeyUp(EdgetEvent event) {
			super.onKeyUp(event);
			dispatch(IAnnotationHandler::keyReleased, event, getArmedAnnotation());
		}

		@Override
		protected void onMouseDown(EdgetEvent event) {
			super.onMouseDown(event);
			// The press arms the annotation under the mouse, so the drag and release that follow
			// go to that same annotation.
			setArmedAnnotation(determineAnnotation(event));
			dispatch(IAnnotationHandler::mousePressed, event, getArmedAnnotation());
		}

		/**
		 * The armed annotation follows the mouse: the one left gets an exit, the one entered an
		 * enter.
		 */
		@Override
		protected void onMouseMove(EdgetEvent event) {
			super.onMouseMove(event);
			PDAnnotation annotation = determineAnnotation(event);
			PDAnnotation armed = getArmedAnnotation();
			// Compared by identity. The exit goes to the old armed annotation before it is
			// replaced, then the enter goes to the new one. Either may be null, which dispatches
			// nothing.
			if (annotation != armed) {
				dispatch(IAnnotationHandler::mouseExited, event, armed);
				setArmedAnnotation(annotation);
				dispatch(IAnnotationHandler::mouseEntered, event, annotation);
			}
			// The move goes to the annotation under the mouse on every move, after any exit and
			// enter.
			dispatch(IAnnotationHandler::mouseMoved, event, annotation);
		}

		@Override
		protected void onMouseMoveDown(EdgetEvent event) {
			super.onMouseMoveDown(event);
			dispatch(IAnnotationHandler::mouseDragged, event, getArmedAnnotation());
		}

		@Override
		protected void onMouseUp(EdgetEvent event) {
			super.onMouseUp(event);
			dispatch(IAnnotationHandler::mouseReleased, event, getArmedAnnotation());
		}
	}

	/**
	 * An event method of {@link IAnnotationHandler}.
	 */
	protected interface HandlerMethod {
		void call(IAnnotationHandler handler, EdgetEvent event, PDAnnotation annotation);
	}

	public AnnotationTool(String id, IApplicationWindow applicationWindow) {
		super(id, applicationWindow);
	}

	@Override
	protected CommonToolSession createSession(IViewer viewer) {
		return new Session(this, viewer);
	}

	/**
	 * The PDF viewers only.
	 */
	@Override
	protected boolean supports(IViewer viewer) {
		return viewer instanceof AbstractPDFViewer;
	}
}
