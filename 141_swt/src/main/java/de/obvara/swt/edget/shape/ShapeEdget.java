package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.CommonEdget;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;

/**
 * An edget with which the user draws or changes a shape in a gesture: pressing the mouse starts
 * it (press and latest positions in model coordinates are kept), {@link #ok()} completes it and
 * reports the shape, the escape key cancels it.
 */
public abstract class ShapeEdget extends CommonEdget {

	/**
	 * Press position in model coordinates, set by onMouseDown; subclasses read it while dragging.
	 */
	protected float downX;

	protected float downY;

	private boolean gestureActive;

	private ShapeControlAdapter listener;

	protected float prevX;

	protected float prevY;

	public ShapeEdget(EdgetCanvas canvas, int layer) {
		super(canvas, layer);
	}

	/**
	 * End the gesture without a result.
	 */
	public void cancel() {
		gestureActive = false;
		// Cancel can come before anything was drawn; a failing repaint must not keep the listener
		// from being told.
		invalidateHotSpotQuietly();
		if (listener != null) {
			listener.canceled(this);
		}
	}

	/**
	 * Keep the event position within the model area.
	 */
	protected void constrainEvent(EdgetEvent event) {
		if (getCanvas().getModel() == null) {
			return;
		}
		Rectangle2D area = getCanvas().getModel().getModelRect();
		if (area == null) {
			return;
		}
		// Clamp into the model area: with an area from 0 to 100, x = 120 becomes 100 and x = -5
		// becomes 0.
		event.x = (float) Math.max(area.getMinX(), Math.min(area.getMaxX(), event.x));
		event.y = (float) Math.max(area.getMinY(), Math.min(area.getMaxY(), event.y));
	}

	/**
	 * @return the current shape in model coordinates
	 */
	public abstract Shape getShape();

	public ShapeControlAdapter getShapeControlListener() {
		return listener;
	}

	private void invalidateHotSpotQuietly() {
		try {
			invalidateHotSpot();
		} catch (RuntimeException e) {
			// nothing drawn yet
		}
	}

	public boolean isGestureActive() {
		return gestureActive;
	}

	/**
	 * Complete the gesture and report the shape.
	 */
	public void ok() {
		// Cleared before the listener runs, so the listener sees the gesture ended and may start
		// another.
		gestureActive = false;
		if (listener != null) {
			// getShape may return null if the subclass has no shape set.
			listener.shapeChanged(this, getShape());
		}
	}

	@Override
	protected void onKeyDown(EdgetEvent event) {
		if (event.keyCode == SWT.ESC) {
			event.consume();
			cancel();
		}
	}

	@Override
	protected void onMouseDoubleClick(EdgetEvent event) {
		// Only a double click inside the shape is taken; others stay unconsumed.
		if (listener != null && getShape() != null && getShape().contains(event.x, event.y)) {
			event.consume();
			listener.defaultSelected(this);
		}
	}

	@Override
	protected void onMouseDown(EdgetEvent event) {
		downX = event.x;
		downY = event.y;
		prevX = event.x;
		prevY = event.y;
	}

	@Override
	protected void onMouseMove(EdgetEvent event) {
		prevX = event.x;
		prevY = event.y;
	}

	@Override
	protected void onMouseUp(EdgetEvent event) {
		prevX = event.x;
		prevY = event.y;
	}

	public void setShapeControlListener(ShapeControlAdapter listener) {
		this.listener = listener;
	}

	/**
	 * Begin a gesture and tell the listener.
	 */
	protected void startGesture() {
		// Set before the listener is told, so it sees an active gesture.
		gestureActive = true;
		if (listener != null) {
			listener.startGesture(this);
		}
	}

}
