package de.obvara.swt.paint;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * Paints an {@link EdgetCanvas}: the fast pass at once, the slow (full) rendering into a back
 * buffer, then the transient overlays. With concurrent rendering the slow pass is deferred to a
 * later turn of the event loop, so that painting requests are answered at once; a newer repaint
 * cancels a pending one.
 */
public class Repainter {

	/**
	 * Static, so one switch serves every canvas; volatile for reads from other threads.
	 */
	private static volatile boolean renderConcurrent;

	public static boolean isRenderConcurrent() {
		return renderConcurrent;
	}

	/**
	 * Choose whether the slow pass is deferred (for all canvases).
	 */
	public static void setRenderConcurrent(boolean concurrent) {
		renderConcurrent = concurrent;
	}

	private Image buffer;

	private final EdgetCanvas canvas;

	private RepaintTask<?> pending;

	/**
	 * Set while the back buffer holds the slow rendering of the current state.
	 */
	private boolean valid;

	public Repainter(EdgetCanvas canvas) {
		super();
		this.canvas = canvas;
	}

	/**
	 * Forget the back buffer, the next paint renders everything again.
	 */
	public void clear() {
		valid = false;
		if (pending != null) {
			pending.cancel();
		}
	}

	public void dispose() {
		clear();
		if (buffer != null) {
			buffer.dispose();
			buffer = null;
		}
	}

	private Image getBuffer() {
		Rectangle area = canvas.getClientArea();
		// SWT cannot create an image with a zero size, so an empty client area still gets a 1 by 1
		// buffer.
		int width = Math.max(1, area.width);
		int height = Math.max(1, area.height);
		if (buffer == null || buffer.getBounds().width != width
				|| buffer.getBounds().height != height) {
			if (buffer != null) {
				buffer.dispose();
			}
			buffer = new Image(canvas.getDisplay(), width, height);
			// A new buffer holds nothing yet, so the slow pass must run.
			valid = false;
		}
		return buffer;
	}

	/**
	 * Paint the canvas for the paint <code>event</code>.
	 */
	public void paint(Event event) {
		IRepaintClient client = canvas.getRepaintClient();
		final RepaintTask<?> task = client == null ? null : client.createRepaintTask(this, event);
		GC gc = event.gc;
		Image image = getBuffer();
		// The buffer is current: copy it and draw only the overlays.
		if (valid) {
			gc.drawImage(image, 0, 0);
			canvas.paintLayers(EdgetEvent.PAINT_TRANSIENT, gc, task);
			return;
		}
		// Fast pass and overlays are drawn at once, so the canvas is not blank while the slow pass
		// waits.
		canvas.paintLayers(EdgetEvent.PAINT_FAST, gc, task);
		canvas.paintLayers(EdgetEvent.PAINT_TRANSIENT, gc, task);
		if (pending != null) {
			// Only one slow pass is pending; the older one is cancelled and its client told.
			pending.cancel();
			if (client != null) {
				client.repaintCancelled(pending);
			}
		}
		pending = task;
		if (renderConcurrent) {
			// asyncExec runs later on the UI thread; by then a newer paint may have cancelled the
			// task, which renderSlow checks.
			canvas.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					renderSlow(task);
				}
			});
		} else {
			renderSlow(task);
			gc.drawImage(getBuffer(), 0, 0);
			canvas.paintLayers(EdgetEvent.PAINT_TRANSIENT, gc, task);
		}
	}

	/**
	 * Render the slow pass into the back buffer and report the end to the client.
	 */
	protected void renderSlow(RepaintTask<?> task) {
		// A null task (no client) is never skipped as cancelled.
		if (canvas.isDisposed() || task != null && task.isCancelled()) {
			return;
		}
		IRepaintClient client = canvas.getRepaintClient();
		Image image = getBuffer();
		GC gc = new GC(image);
		try {
			gc.setBackground(canvas.getBackground());
			gc.fillRectangle(image.getBounds());
			canvas.paintLayers(EdgetEvent.PAINT_SLOW, gc, task);
			// Marked valid only when the slow pass finished without throwing.
			valid = true;
		} catch (RuntimeException e) {
			if (client != null && task != null) {
				client.repaintError(task, e);
			}
			return;
		} finally {
			gc.dispose();
			// Cleared only if still the pending task; a newer one may have replaced it meanwhile.
			if (pending == task) {
				pending = null;
			}
		}
		if (client != null && task != null) {
			client.repaintFinished(task);
		}
		if (renderConcurrent) {
			// The deferred pass drew into the buffer only; the redraw brings a paint that finds it
			// valid and copies it.
			canvas.redraw();
		}
	}

}
