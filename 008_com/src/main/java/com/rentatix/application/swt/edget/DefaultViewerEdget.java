/*
 * Lets the user scroll a viewer's model by keyboard or by dragging the mouse, acting only when the
 * editor's model implements IScrollSupport. Arrow, page, Home and End keys map to scroll calls and
 * are consumed; a press records the start event and shows the move cursor, each drag scrolls by
 * the offset from that start, and release clears it and restores the arrow cursor.
 */
package com.rentatix.application.swt.edget;

import de.obvara.swt.control.edget.CommonEdget;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.viewer.model.IScrollSupport;

import org.eclipse.swt.SWT;

public class DefaultViewerEdget extends CommonEdget {

	/**
	 * Null except between a press and a release; while null, drag movements scroll nothing.
	 */
	private EdgetEvent initialMouseEvent = null;

	public DefaultViewerEdget(EdgetCanvas edgetCanvas) {
		super(edgetCanvas, 1);
	}

	public void invalidateHotSpot() {
	}

	protected void onKeyDown(EdgetEvent event) {
		// Other keys, and any key when the model cannot scroll, are left unconsumed.
		if (!(event.editor.getModel() instanceof IScrollSupport)) {
			return;
		}
		IScrollSupport model = (IScrollSupport) event.editor.getModel();
		switch (event.keyCode) {
		case SWT.ARROW_UP:
			model.scrollLineUp();
			event.consume();
			break;
		case SWT.ARROW_DOWN:
			model.scrollLineDown();
			event.consume();
			break;
		case SWT.ARROW_LEFT:
			model.scrollLeft();
			event.consume();
			break;
		case SWT.ARROW_RIGHT:
			model.scrollRight();
			event.consume();
			break;
		case SWT.PAGE_UP:
			model.scrollPageUp();
			event.consume();
			break;
		case SWT.PAGE_DOWN:
			model.scrollPageDown();
			event.consume();
			break;
		case SWT.HOME:
			model.scrollToBeginning();
			event.consume();
			break;
		case SWT.END:
			model.scrollToEnd();
			event.consume();
			break;
		}
	}

	protected void onMouseDown(EdgetEvent event) {
		setCursorID("cursors/move");
		this.initialMouseEvent = event;
	}

	protected void onMouseMoveDown(EdgetEvent event) {
		if (!(event.editor.getModel() instanceof IScrollSupport)) {
			return;
		}
		IScrollSupport model = (IScrollSupport) event.editor.getModel();
		if (initialMouseEvent != null) {
			// Deltas come from the press event, never the previous move; press at (100,50), drag
			// to (90,60) passes (10,-10).
			model.scrollVisibleRectBy(
							initialMouseEvent.x - event.x,
							initialMouseEvent.y - event.y
					);
			event.consume();
		}
	}

	protected void onMouseUp(EdgetEvent event) {
		this.initialMouseEvent = null;
		setCursorID("cursors/arrow");
		event.consume();
	}

}
