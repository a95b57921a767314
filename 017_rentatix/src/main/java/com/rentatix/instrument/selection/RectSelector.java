/*
 * Draws a dotted rubber-band rectangle while the mouse is dragged on an edget canvas. A press
 * starts a gesture and anchors a zero-size frame at the press point. Each drag rebuilds the frame
 * so its width and height stay non-negative, and release calls ok() while the gesture is still
 * active. Nothing is painted until a press has created the frame.
 */
package com.rentatix.instrument.selection;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.edget.shape.ShapeEdget;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;

/**
 * A rectangle used to apply selection
 *
 */
public class RectSelector extends ShapeEdget {

	private Rectangle2D rect;

	public RectSelector(EdgetCanvas edgetCanvas, int paintMask) {
		super(edgetCanvas, paintMask);
	}

	public Shape getShape() {
		return rect;
	}

	public void invalidateHotSpot() {
		redrawModel(rect.getMinX(), rect.getMinY(), rect.getWidth(), rect.getHeight());
	}

	@Override
	protected void onMouseDown(EdgetEvent event) {
		event.consume();
		super.onMouseDown(event);
		startGesture();
		rect = new Rectangle2D.Float();
		rect.setFrame(event.x, event.y, 0, 0);
	}

	@Override
	protected void onMouseMove(EdgetEvent event) {
		event.consume();
		constrainEvent(event);
		redrawModel(downX, downY, prevX - downX, prevY - downY);
		super.onMouseMove(event);
	}

	protected void onMouseMoveDown(EdgetEvent event) {
		if (!isGestureActive()) {
			return;
		}
		// normalize the frame so that width and height are never negative
		float destX = downX;
		float destY = downY;
		float w = event.x - destX;
		float h = event.y - destY;
		// Example: press at (10,10), pointer at (4,15) gives w = -6, so destX becomes 4 and w
		// becomes 6, for a frame of (4,10,6,5).
		if (w < 0) {
			destX += w;
			w = -w;
		}
		if (h < 0) {
			destY += h;
			h = -h;
		}
		rect.setFrame(destX, destY, w, h);
		redrawModel(downX, downY, event.x - downX, event.y - downY);
	}

	@Override
	protected void onMouseUp(EdgetEvent event) {
		event.consume();
		super.onMouseUp(event);
		if (isGestureActive()) {
			ok();
		}
	}

	protected void onPaintTransient(EdgetEvent event) {
		if (rect == null) {
			return;
		}
		int old = event.gc.getLineStyle();
		event.gc.setLineStyle(SWT.LINE_DOT);
		try {
			event.gc.setAntialias(SWT.OFF);
			event.gc.setForeground(getColorBlack());
			drawPath(event.gc, rect);
		} finally {
			// Restores the caller's line style so later painting on the same gc is not dotted.
			event.gc.setLineStyle(old);
		}
	}

}
