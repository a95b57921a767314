package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;

/**
 * Lets the user place a shape of fixed size: the shape follows the mouse (centered on it) and is
 * reported where the user clicks.
 */
public class RectPositionEdget extends ShapeEdget {

	/**
	 * Replaced, not changed, on every move, so the shape passed to setShape is left as it was.
	 */
	private Shape shape;

	public RectPositionEdget(EdgetCanvas canvas, int layer) {
		super(canvas, layer);
		setCursorID("cursors/move");
	}

	@Override
	public Shape getShape() {
		return shape;
	}

	@Override
	public void invalidateHotSpot() {
		if (shape != null) {
			Rectangle2D bounds = shape.getBounds2D();
			redrawModel(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		}
	}

	/**
	 * Center the shape on the model point (x, y).
	 */
	protected void moveTo(double x, double y) {
		if (shape == null) {
			return;
		}
		invalidateHotSpot();
		Rectangle2D bounds = shape.getBounds2D();
		// Shift by the distance from the bounds center to the point: center (10, 10) and mouse
		// (30, 15) shift by (20, 5).
		shape = AffineTransform.getTranslateInstance(x - bounds.getCenterX(),
				y - bounds.getCenterY()).createTransformedShape(shape);
		invalidateHotSpot();
	}

	@Override
	protected void onMouseDown(EdgetEvent event) {
		if (event.button != 1 || shape == null) {
			return;
		}
		event.consume();
		super.onMouseDown(event);
		startGesture();
		// Placing at the press point means a click without motion is reported where it happened.
		moveTo(event.x, event.y);
	}

	@Override
	protected void onMouseMove(EdgetEvent event) {
		super.onMouseMove(event);
		// The shape follows the mouse before any button is pressed.
		moveTo(event.x, event.y);
	}

	@Override
	protected void onMouseMoveDown(EdgetEvent event) {
		moveTo(event.x, event.y);
	}

	@Override
	protected void onMouseUp(EdgetEvent event) {
		if (!isGestureActive()) {
			return;
		}
		event.consume();
		super.onMouseUp(event);
		setCursorID("cursors/arrow");
		ok();
	}

	@Override
	protected void onPaintTransient(EdgetEvent event) {
		if (shape == null) {
			return;
		}
		event.gc.setLineStyle(SWT.LINE_DASH);
		event.gc.setForeground(getColorBlack());
		drawPath(event.gc, shape);
		event.gc.setLineStyle(SWT.LINE_SOLID);
	}

	/**
	 * The shape to place (model coordinates).
	 */
	public void setShape(Shape shape) {
		invalidateHotSpot();
		this.shape = shape;
		invalidateHotSpot();
	}

}
