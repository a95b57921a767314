package de.obvara.swt.control.edget;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;

/**
 * An edget installed on a layer of a canvas when created. It passes the events it gets on to its
 * listeners, sets the canvas cursor by name and draws model shapes in device coordinates.
 */
public abstract class CommonEdget extends EdgetAdapter {

	private final EdgetCanvas canvas;

	private final int layer;

	private final List<IEdget> listeners = new ArrayList<IEdget>();

	private boolean disposed;

	/**
	 * @param layer
	 *            the layer of the canvas the edget joins
	 */
	public CommonEdget(EdgetCanvas canvas, int layer) {
		super();
		this.canvas = canvas;
		this.layer = layer;
		// Registration happens here, so every instance takes part in painting and dispatch until
		// dispose().
		canvas.getLayer(layer).addEdget(this);
	}

	/**
	 * Let <code>listener</code> see every event this edget handles (after it).
	 */
	public void addListener(IEdget listener) {
		listeners.add(listener);
	}

	/**
	 * Remove the edget from its canvas.
	 */
	public void dispose() {
		// Repeated calls do nothing.
		if (disposed) {
			return;
		}
		disposed = true;
		// The drawn area is repainted before removal, so what the edget drew goes away.
		invalidateHotSpotSafe();
		canvas.getLayer(layer).removeEdget(this);
	}

	private void invalidateHotSpotSafe() {
		try {
			invalidateHotSpot();
		} catch (RuntimeException e) {
			// nothing drawn yet
		}
	}

	/**
	 * Draw the outline of the model <code>shape</code> in device coordinates.
	 */
	protected void drawPath(GC gc, Shape shape) {
		// The path holds an operating system resource, so it is disposed even when drawing fails.
		Path path = toPath(gc, shape);
		try {
			gc.drawPath(path);
		} finally {
			path.dispose();
		}
	}

	/**
	 * Fill the model <code>shape</code> in device coordinates.
	 */
	protected void fillPath(GC gc, Shape shape) {
		Path path = toPath(gc, shape);
		try {
			gc.fillPath(path);
		} finally {
			path.dispose();
		}
	}

	public EdgetCanvas getCanvas() {
		return canvas;
	}

	protected Color getColorBlack() {
		return canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK);
	}

	protected Color getColorWhite() {
		return canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE);
	}

	public int getLayer() {
		return layer;
	}

	@Override
	public void handleEvent(EdgetEvent event) {
		// A disposed edget may still be in a copy of a layer that is being dispatched, so it
		// ignores events itself.
		if (disposed) {
			return;
		}
		super.handleEvent(event);
		// A copy, so listeners may add or remove listeners while handling. They run after this
		// edget and even when it consumed the event.
		for (IEdget listener : new ArrayList<IEdget>(listeners)) {
			listener.handleEvent(event);
		}
	}

	/**
	 * Repaint the area the edget draws on.
	 */
	public abstract void invalidateHotSpot();

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Repaint the model rectangle (a negative extent is allowed).
	 */
	protected void redrawModel(double x, double y, double width, double height) {
		canvas.redrawModel(x, y, width, height);
	}

	public void removeListener(IEdget listener) {
		listeners.remove(listener);
	}

	/**
	 * Set the canvas cursor by name: "cursors/arrow", "cursors/move", "cursors/hand",
	 * "cursors/cross", "cursors/wait", "cursors/text" or a resize direction such as
	 * "cursors/resize-nw".
	 */
	protected void setCursorID(String id) {
		int style;
		// Only the part after the last '/' counts: "cursors/resize-nw" gives "resize-nw". A name
		// without '/' is used whole. Null and unknown names give the arrow.
		String name = id == null ? "" : id.substring(id.lastIndexOf('/') + 1);
		switch (name) {
		case "move":
			style = SWT.CURSOR_SIZEALL;
			break;
		case "hand":
			style = SWT.CURSOR_HAND;
			break;
		case "cross":
			style = SWT.CURSOR_CROSS;
			break;
		case "wait":
			style = SWT.CURSOR_WAIT;
			break;
		case "text":
			style = SWT.CURSOR_IBEAM;
			break;
		case "resize-n":
			style = SWT.CURSOR_SIZEN;
			break;
		case "resize-s":
			style = SWT.CURSOR_SIZES;
			break;
		case "resize-e":
			style = SWT.CURSOR_SIZEE;
			break;
		case "resize-w":
			style = SWT.CURSOR_SIZEW;
			break;
		case "resize-ne":
			style = SWT.CURSOR_SIZENE;
			break;
		case "resize-nw":
			style = SWT.CURSOR_SIZENW;
			break;
		case "resize-se":
			style = SWT.CURSOR_SIZESE;
			break;
		case "resize-sw":
			style = SWT.CURSOR_SIZESW;
			break;
		default:
			style = SWT.CURSOR_ARROW;
			break;
		}
		if (!canvas.isDisposed()) {
			// System cursors belong to the display and are not disposed here.
			Cursor cursor = canvas.getDisplay().getSystemCursor(style);
			canvas.setCursor(cursor);
		}
	}

	/**
	 * @return the model <code>shape</code> as an SWT path in device coordinates
	 */
	protected Path toPath(GC gc, Shape shape) {
		Path path = new Path(gc.getDevice());
		// The iterator applies the canvas transform, so the points come out in device coordinates.
		PathIterator iterator = shape.getPathIterator(canvas.getTransform());
		// Six floats hold the largest segment, a cubic one with two control points and an end
		// point.
		float[] coords = new float[6];
		while (!iterator.isDone()) {
			switch (iterator.currentSegment(coords)) {
			case PathIterator.SEG_MOVETO:
				path.moveTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_LINETO:
				path.lineTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_QUADTO:
				path.quadTo(coords[0], coords[1], coords[2], coords[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				path.cubicTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
				break;
			case PathIterator.SEG_CLOSE:
				path.close();
				break;
			default:
				break;
			}
			iterator.next();
		}
		return path;
	}

}
