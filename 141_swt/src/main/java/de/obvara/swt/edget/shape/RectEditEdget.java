package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;

/**
 * Lets the user move a rectangle (drag inside it; with the control key held the move is marked
 * as a copy) or resize it (drag one of the corner handles, if resizeable). Coupled rectangles are
 * drawn moved along. The result is reported when the mouse is released.
 */
public class RectEditEdget extends ShapeEdget {

	/**
	 * Half the size of a handle, in pixels.
	 */
	private static final int HANDLE = 4;

	private boolean copy;

	private Rectangle2D[] coupled = new Rectangle2D[0];

	/**
	 * The corner dragged (0 upper left, 1 upper right, 2 lower right, 3 lower left), -1 for a
	 * move.
	 */
	private int handle = -1;

	private boolean move;

	private Rectangle2D original;

	private Rectangle2D rect;

	private boolean resizeable = true;

	public RectEditEdget(EdgetCanvas canvas, int layer) {
		super(canvas, layer);
	}

	@Override
	public void cancel() {
		if (isGestureActive()) {
			invalidateHotSpot();
			rect.setRect(original);
		}
		super.cancel();
	}

	private Point2D[] corners(Rectangle2D r) {
		return new Point2D[] { new Point2D.Double(r.getMinX(), r.getMinY()),
				new Point2D.Double(r.getMaxX(), r.getMinY()),
				new Point2D.Double(r.getMaxX(), r.getMaxY()),
				new Point2D.Double(r.getMinX(), r.getMaxY()) };
	}

	/**
	 * @return the corner handle at the device point, -1 for none
	 */
	protected int findHandle(int deviceX, int deviceY) {
		if (rect == null || !resizeable) {
			return -1;
		}
		AffineTransform tx = getCanvas().getTransform();
		Point2D[] points = corners(rect);
		for (int i = 0; i < points.length; i++) {
			Point2D p = tx.transform(points[i], null);
			if (Math.abs(p.getX() - deviceX) <= HANDLE + 1
					&& Math.abs(p.getY() - deviceY) <= HANDLE + 1) {
				return i;
			}
		}
		return -1;
	}

	public Rectangle2D[] getCoupled() {
		return coupled.clone();
	}

	public Rectangle2D getRect() {
		return rect;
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
		for (Rectangle2D r : coupled) {
			Rectangle2D moved = movedCoupled(r);
			redrawModel(moved.getX(), moved.getY(), moved.getWidth(), moved.getHeight());
		}
	}

	/**
	 * @return <code>true</code> if the last gesture was a move with the control key held
	 */
	public boolean isCopy() {
		return copy;
	}

	/**
	 * @return <code>true</code> if the last gesture moved the rectangle (and did not resize it)
	 */
	public boolean isMove() {
		return move;
	}

	public boolean isResizeable() {
		return resizeable;
	}

	private Rectangle2D movedCoupled(Rectangle2D r) {
		if (!move || original == null || rect == null) {
			return r;
		}
		return new Rectangle2D.Double(r.getX() + rect.getX() - original.getX(), r.getY()
				+ rect.getY() - original.getY(), r.getWidth(), r.getHeight());
	}

	@Override
	protected void onMouseDown(EdgetEvent event) {
		if (rect == null || event.button != 1) {
			return;
		}
		int found = findHandle(event.deviceX, event.deviceY);
		if (found < 0 && !rect.contains(event.x, event.y)) {
			return;
		}
		event.consume();
		super.onMouseDown(event);
		handle = found;
		move = found < 0;
		copy = move && event.isControlDown();
		original = (Rectangle2D) rect.clone();
		startGesture();
	}

	@Override
	protected void onMouseMove(EdgetEvent event) {
		super.onMouseMove(event);
		if (rect == null) {
			return;
		}
		int found = findHandle(event.deviceX, event.deviceY);
		if (found == 0 || found == 2) {
			setCursorID("cursors/resize-nw");
		} else if (found == 1 || found == 3) {
			setCursorID("cursors/resize-ne");
		} else if (rect.contains(event.x, event.y)) {
			setCursorID("cursors/move");
		} else {
			setCursorID("cursors/arrow");
		}
	}

	@Override
	protected void onMouseMoveDown(EdgetEvent event) {
		if (!isGestureActive()) {
			return;
		}
		event.consume();
		invalidateHotSpot();
		if (move) {
			rect.setRect(original.getX() + event.x - downX, original.getY() + event.y - downY,
					original.getWidth(), original.getHeight());
		} else {
			Point2D[] points = corners(original);
			Point2D fixed = points[(handle + 2) % 4];
			rect.setFrameFromDiagonal(fixed.getX(), fixed.getY(), event.x, event.y);
		}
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
		super.onMouseUp(event);
		invalidateHotSpot();
		ok();
	}

	@Override
	protected void onPaintTransient(EdgetEvent event) {
		if (rect == null) {
			return;
		}
		event.gc.setForeground(getColorBlack());
		event.gc.setLineStyle(SWT.LINE_DOT);
		for (Rectangle2D r : coupled) {
			drawPath(event.gc, movedCoupled(r));
		}
		drawPath(event.gc, rect);
		event.gc.setLineStyle(SWT.LINE_SOLID);
		if (resizeable) {
			AffineTransform tx = getCanvas().getTransform();
			event.gc.setBackground(getColorWhite());
			for (Point2D corner : corners(rect)) {
				Point2D p = tx.transform(corner, null);
				int x = (int) p.getX() - HANDLE;
				int y = (int) p.getY() - HANDLE;
				event.gc.fillRectangle(x, y, 2 * HANDLE, 2 * HANDLE);
				event.gc.drawRectangle(x, y, 2 * HANDLE, 2 * HANDLE);
			}
		}
	}

	/**
	 * The other rectangles moved along with this one (drawn only).
	 */
	public void setCoupled(Rectangle2D[] coupled) {
		this.coupled = coupled == null ? new Rectangle2D[0] : coupled.clone();
	}

	/**
	 * The rectangle to edit (model coordinates); a copy is kept.
	 */
	public void setRect(Rectangle2D rect) {
		invalidateHotSpot();
		this.rect = rect == null ? null : new Rectangle2D.Double(rect.getX(), rect.getY(),
				rect.getWidth(), rect.getHeight());
		invalidateHotSpot();
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}

}
