package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;

/**
 * Lets the user draw a new rectangle by dragging: the rectangle spans from the press to the
 * release point (within the model area) and is reported on release.
 */
public class RectDefinitionEdget extends ShapeEdget {

	/**
	 * Null until the first press, so nothing is painted or redrawn before.
	 */
	private Rectangle2D rect;

	public RectDefinitionEdget(EdgetCanvas canvas, int layer) {
		super(canvas, layer);
		setCursorID("cursors/cross");
	}

	@Override
	public Shape getShape() {
		return rect;
	}

	@Override
	public void invalidateHotSpot() {
		if (rect != null) {
			redrawModel(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		}
	}

	@Override
	protected void onMouseDown(EdgetEvent event) {
		// Only the left button starts a rectangle; other presses are left unconsumed.
		if (event.button != 1) {
			return;
		}
		event.consume();
		// Constrained before the base class records the press, so the starting corner lies in the
		// model area.
		constrainEvent(event);
		super.onMouseDown(event);
		// Starts as a zero-size rectangle at the press point.
		rect = new Rectangle2D.Float(event.x, event.y, 0, 0);
		startGesture();
	}

	@Override
	protected void onMouseMoveDown(EdgetEvent event) {
		// Drags without an active gesture, e.g. after a press with another button, are ignored.
		if (!isGestureActive()) {
			return;
		}
		event.consume();
		// Redraws the old bounds before the change and the new bounds after, so both areas
		// repaint.
		invalidateHotSpot();
		constrainEvent(event);
		// setFrameFromDiagonal orders the corners, so dragging up or left still gives non-negative
		// width and height.
		rect.setFrameFromDiagonal(downX, downY, event.x, event.y);
		prevX = event.x;
		prevY = event.y;
		invalidateHotSpot();
	}

	@Override
	protected void onMouseUp(EdgetEvent event) {
		if (!isGestureActive()) {
			return;
		}
		event.consume();
		constrainEvent(event);
		super.onMouseUp(event);
		rect.setFrameFromDiagonal(downX, downY, event.x, event.y);
		invalidateHotSpot();
		setCursorID("cursors/arrow");
		// Reported only after the final bounds are set and redrawn.
		ok();
	}

	@Override
	protected void onPaintTransient(EdgetEvent event) {
		if (rect == null) {
			return;
		}
		// Dashed outline; the line style is reset to solid afterwards so later painting on the
		// same GC is unaffected.
		event.gc.setLineStyle(SWT.LINE_DASH);
		event.gc.setForeground(getColorBlack());
		drawPath(event.gc, rect);
		event.gc.setLineStyle(SWT.LINE_SOLID);
	}

}
