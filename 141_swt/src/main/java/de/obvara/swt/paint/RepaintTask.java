package de.obvara.swt.paint;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;

/**
 * The description of one repaint of a canvas: the area to paint (device coordinates), the
 * transformation of the content and the state of the view at the time the repaint was requested,
 * so that a deferred rendering sees one consistent state.
 * 
 * @param <P>
 *            the type of the page painted
 */
public class RepaintTask<P> {

	public Color background;

	public Color foreground;

	/**
	 * The width of the horizontal border around the page, in pixels.
	 */
	public int hBorder;

	/**
	 * The page to paint, <code>null</code> for none.
	 */
	public P page;

	public int panelHeight;

	public int panelWidth;

	/**
	 * The transformation from content to device coordinates.
	 */
	public AffineTransform transform = new AffineTransform();

	/**
	 * The width of the vertical border around the page, in pixels.
	 */
	public int vBorder;

	/**
	 * The horizontal scroll offset, in pixels.
	 */
	public int x;

	/**
	 * The vertical scroll offset, in pixels.
	 */
	public int y;

	/**
	 * Volatile, so a cancel is seen by a check on another thread.
	 */
	private volatile boolean cancelled;

	private final Rectangle invalidArea;

	private final Repainter repainter;

	public RepaintTask(Repainter repainter, Event event) {
		super();
		this.repainter = repainter;
		// Without an event the area is empty at 0, 0; the event values are copied when the task is
		// made.
		this.invalidArea = event == null ? new Rectangle() : new Rectangle(event.x, event.y,
				event.width, event.height);
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * @return the area to paint, in device coordinates
	 */
	public Shape getInvalidArea() {
		return invalidArea;
	}

	public Repainter getRepainter() {
		return repainter;
	}

	public boolean isCancelled() {
		return cancelled;
	}

}
