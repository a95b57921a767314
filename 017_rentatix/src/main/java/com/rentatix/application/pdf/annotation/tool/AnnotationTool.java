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
		 * The handler of <code>annotation</code>, null for none or no annotation.
		 */
		protected IAnnotationHandler getHandler(PDAnnotation annotation) {
			return annotation == null ? null : lookupAnnotationHandler(annotation);
		}

		@Override
		protected void onKeyDown(EdgetEvent event) {
			super.onKeyDown(event);
			if (getHandler(getArmedAnnotation()) != null) {
				getHandler(getArmedAnnotation()).keyPressed(event, getArmedAnnotation());
			}
		}

		@Override
		protected void onKeyUp(EdgetEvent event) {
			super.onKeyUp(event);
			if (getHandler(getArmedAnnotation()) != null) {
				getHandler(getArmedAnnotation()).keyReleased(event, getArmedAnnotation());
			}
		}

		@Override
		protected void onMouseDown(EdgetEvent event) {
			super.onMouseDown(event);
			setArmedAnnotation(determineAnnotation(event));
			if (getHandler(getArmedAnnotation()) != null) {
				getHandler(getArmedAnnotation()).mousePressed(event, getArmedAnnotation());
			}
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
			if (annotation != armed) {
				if (getHandler(armed) != null) {
					getHandler(armed).mouseExited(event, armed);
				}
				setArmedAnnotation(annotation);
				if (getHandler(annotation) != null) {
					getHandler(annotation).mouseEntered(event, annotation);
				}
			}
			if (getHandler(annotation) != null) {
				getHandler(annotation).mouseMoved(event, annotation);
			}
		}

		@Override
		protected void onMouseMoveDown(EdgetEvent event) {
			super.onMouseMoveDown(event);
			if (getHandler(getArmedAnnotation()) != null) {
				getHandler(getArmedAnnotation()).mouseDragged(event, getArmedAnnotation());
			}
		}

		@Override
		protected void onMouseUp(EdgetEvent event) {
			super.onMouseUp(event);
			if (getHandler(getArmedAnnotation()) != null) {
				getHandler(getArmedAnnotation()).mouseReleased(event, getArmedAnnotation());
			}
		}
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
