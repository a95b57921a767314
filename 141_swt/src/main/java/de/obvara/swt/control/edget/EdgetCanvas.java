package de.obvara.swt.control.edget;

import de.obvara.swt.control.gedit.IGEditModel;
import de.obvara.swt.paint.IRepaintClient;
import de.obvara.swt.paint.RepaintTask;
import de.obvara.swt.paint.Repainter;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A canvas painted and operated by edgets arranged in layers. Painting goes through a
 * {@link Repainter} (fast, slow and transient passes, lowest layer first); input events go to the
 * edgets from the highest layer down (in a layer, the last added first) until one consumes them.
 * Mouse positions are handed on in model coordinates, using the inverse of the model's transform.
 */
public class EdgetCanvas extends Canvas implements IEdgetCanvas {

	/**
	 * The edgets of one layer, in the order they were added.
	 */
	public static class Layer {

		/**
		 * Each access locks the layer, and getEdgets returns a copy, so edgets may be added or
		 * removed while a copy is iterated.
		 */
		private final List<IEdget> edgets = new ArrayList<IEdget>();

		public synchronized void addEdget(IEdget edget) {
			if (!edgets.contains(edget)) {
				edgets.add(edget);
			}
		}

		public synchronized List<IEdget> getEdgets() {
			return new ArrayList<IEdget>(edgets);
		}

		public synchronized void removeEdget(IEdget edget) {
			edgets.remove(edget);
		}
	}

	/**
	 * Sorted by index: painting walks the layers up, dispatch walks them down.
	 */
	private final TreeMap<Integer, Layer> layers = new TreeMap<Integer, Layer>();

	private IGEditModel model;

	private boolean mouseDown;

	private IRepaintClient repaintClient;

	private final Repainter repainter;

	public EdgetCanvas(Composite parent, int style) {
		// With NO_BACKGROUND, SWT does not clear the area before a paint, so the paint must cover
		// it. DOUBLE_BUFFERED avoids flicker.
		super(parent, style | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
		repainter = new Repainter(this);
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				onEvent(event);
			}
		};
		int[] types = new int[] { SWT.Paint, SWT.MouseDown, SWT.MouseUp, SWT.MouseMove,
				SWT.MouseDoubleClick, SWT.MouseEnter, SWT.MouseExit, SWT.KeyDown, SWT.KeyUp,
				SWT.Dispose };
		for (int type : types) {
			addListener(type, listener);
		}
	}

	/**
	 * Throw away the rendering and paint everything again.
	 */
	public void clear() {
		repainter.clear();
		super.redraw();
	}

	/**
	 * Hand an input event to the edgets, highest layer first and in a layer the last added first,
	 * until one consumes it.
	 */
	protected void dispatch(EdgetEvent event) {
		for (Layer layer : layers.descendingMap().values()) {
			List<IEdget> edgets = layer.getEdgets();
			// Painting goes in order of adding, so the last added is drawn on top and gets input
			// first.
			Collections.reverse(edgets);
			for (IEdget edget : edgets) {
				edget.handleEvent(event);
				if (event.isConsumed()) {
					return;
				}
			}
		}
	}

	/**
	 * @return the layer <code>index</code> (created on first use)
	 */
	public synchronized Layer getLayer(int index) {
		Layer layer = layers.get(index);
		if (layer == null) {
			layer = new Layer();
			layers.put(index, layer);
		}
		return layer;
	}

	@Override
	public IGEditModel getModel() {
		return model;
	}

	public IRepaintClient getRepaintClient() {
		return repaintClient;
	}

	public Repainter getRepainter() {
		return repainter;
	}

	/**
	 * @return the transformation from model to device coordinates (identity without model)
	 */
	public AffineTransform getTransform() {
		// A missing model or transform gives a fresh identity each call.
		if (model == null || model.getTransform() == null) {
			return new AffineTransform();
		}
		return model.getTransform();
	}

	protected void onEvent(Event event) {
		switch (event.type) {
		// Paint and dispose go to the repainter only, never to the edgets.
		case SWT.Paint:
			repainter.paint(event);
			return;
		case SWT.Dispose:
			repainter.dispose();
			return;
		case SWT.MouseDown:
			// The button state is tracked here to turn moves into MOUSE_MOVE_DOWN. The focus is
			// taken so key events reach the canvas.
			mouseDown = true;
			setFocus();
			break;
		case SWT.MouseUp:
			mouseDown = false;
			break;
		default:
			break;
		}
		int type = event.type == SWT.MouseMove && mouseDown ? EdgetEvent.MOUSE_MOVE_DOWN
				: event.type;
		EdgetEvent edgetEvent = new EdgetEvent(this, type);
		edgetEvent.button = event.button;
		edgetEvent.count = event.count;
		edgetEvent.stateMask = event.stateMask;
		edgetEvent.keyCode = event.keyCode;
		edgetEvent.character = event.character;
		edgetEvent.deviceX = event.x;
		edgetEvent.deviceY = event.y;
		// Converted for key events too, where x and y carry no pointer position.
		Point2D modelPoint = toModel(event.x, event.y);
		edgetEvent.x = (float) modelPoint.getX();
		edgetEvent.y = (float) modelPoint.getY();
		dispatch(edgetEvent);
		// A consumed event is not processed further by SWT.
		if (edgetEvent.isConsumed()) {
			event.doit = false;
		}
	}

	/**
	 * Run the paint pass <code>type</code> over all layers, lowest first.
	 */
	public void paintLayers(int type, GC gc, RepaintTask<?> task) {
		List<Layer> snapshot;
		// A snapshot under the lock, so edgets may create layers while painting.
		synchronized (this) {
			snapshot = new ArrayList<Layer>(layers.values());
		}
		for (Layer layer : snapshot) {
			for (IEdget edget : layer.getEdgets()) {
				EdgetEvent event = new EdgetEvent(this, type);
				event.gc = gc;
				event.data = task;
				edget.handleEvent(event);
			}
		}
	}

	@Override
	public void redraw() {
		// Discards the rendering. redrawDevice keeps it and repaints only the overlays.
		repainter.clear();
		super.redraw();
	}

	/**
	 * Repaint only the overlays of the device rectangle; the rendering is kept.
	 */
	public void redrawDevice(int x, int y, int width, int height) {
		super.redraw(x, y, width, height, false);
	}

	@Override
	public void redrawModel(double x, double y, double width, double height) {
		redrawModel(x, y, width, height, false);
	}

	@Override
	public void redrawModel(double x, double y, double width, double height, boolean all) {
		if (isDisposed()) {
			return;
		}
		// Negative extents are normalised: x 10 with width -4 gives x 6 with width 4.
		Rectangle2D rect = new Rectangle2D.Double(Math.min(x, x + width), Math.min(y, y
				+ height), Math.abs(width), Math.abs(height));
		// Bounds of the transformed shape, so rotation is covered. Device x 10.5 and width 9.7
		// give 6 and 19: four pixels on each side plus one for rounding.
		Rectangle2D device = getTransform().createTransformedShape(rect).getBounds2D();
		// a margin for line widths and handles
		super.redraw((int) Math.floor(device.getX()) - 4, (int) Math.floor(device.getY()) - 4,
				(int) Math.ceil(device.getWidth()) + 9, (int) Math.ceil(device.getHeight()) + 9,
				all);
	}

	public void removeEdget(IEdget edget) {
		for (Map.Entry<Integer, Layer> entry : layers.entrySet()) {
			entry.getValue().removeEdget(edget);
		}
	}

	public void setModel(IGEditModel model) {
		this.model = model;
	}

	public void setRepaintClient(IRepaintClient repaintClient) {
		this.repaintClient = repaintClient;
	}

	/**
	 * @return the model point of the device point (x, y)
	 */
	public Point2D toModel(double x, double y) {
		try {
			return getTransform().inverseTransform(new Point2D.Double(x, y), null);
		} catch (NoninvertibleTransformException e) {
			// A transform that cannot be inverted, for example with scale 0, hands the device
			// point back unchanged.
			return new Point2D.Double(x, y);
		}
	}

}
