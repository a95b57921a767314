package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetAdapter;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.gedit.GEditControl;

/**
 * The work of a {@link CommonTool} on one viewer. While started, the session gets the mouse and
 * key events of the viewer's canvas (the <code>on...</code> methods) before the viewer's own
 * scrolling and panning, which only sees the events the session leaves unconsumed.
 */
public abstract class CommonToolSession {

	/**
	 * The canvas layer of the session: above the viewer's panning (layer 1), with the editors and
	 * selectors (layer 2) that open later and so get the events before the session.
	 */
	public static final int LAYER = 2;

	private EdgetCanvas canvas;

	/**
	 * One adapter instance, so that stop() removes from the layer exactly what start() added.
	 */
	private final EdgetAdapter edget = new EdgetAdapter() {
		@Override
		protected void onKeyDown(EdgetEvent event) {
			CommonToolSession.this.onKeyDown(event);
		}

		@Override
		protected void onKeyUp(EdgetEvent event) {
			CommonToolSession.this.onKeyUp(event);
		}

		@Override
		protected void onMouseDoubleClick(EdgetEvent event) {
			CommonToolSession.this.onMouseDoubleClick(event);
		}

		@Override
		protected void onMouseDown(EdgetEvent event) {
			CommonToolSession.this.onMouseDown(event);
		}

		@Override
		protected void onMouseMove(EdgetEvent event) {
			CommonToolSession.this.onMouseMove(event);
		}

		@Override
		protected void onMouseMoveDown(EdgetEvent event) {
			CommonToolSession.this.onMouseMoveDown(event);
		}

		@Override
		protected void onMouseUp(EdgetEvent event) {
			CommonToolSession.this.onMouseUp(event);
		}
	};

	private boolean started;

	private final CommonTool tool;

	private final IViewer viewer;

	public CommonToolSession(CommonTool tool, IViewer viewer) {
		super();
		this.tool = tool;
		this.viewer = viewer;
	}

	public CommonTool getTool() {
		return tool;
	}

	public IViewer getViewer() {
		return viewer;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * The canvas of the viewer: that of its graphical editor control, if the viewer is a view part
	 * showing one.
	 */
	protected EdgetCanvas lookupCanvas() {
		if (!(viewer instanceof IViewPart)) {
			return null;
		}
		IComponent component = ((IViewPart) viewer).getComponent();
		if (component == null || !(component.getImpl() instanceof GEditControl)) {
			return null;
		}
		return ((GEditControl) component.getImpl()).getCanvas();
	}

	protected void onKeyDown(EdgetEvent event) {
	}

	protected void onKeyUp(EdgetEvent event) {
	}

	protected void onMouseDoubleClick(EdgetEvent event) {
	}

	protected void onMouseDown(EdgetEvent event) {
	}

	protected void onMouseMove(EdgetEvent event) {
	}

	protected void onMouseMoveDown(EdgetEvent event) {
	}

	protected void onMouseUp(EdgetEvent event) {
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		// Looked up at start and kept, so stop() removes the adapter from the canvas it was added
		// to, even if a later lookup gives another canvas or none.
		canvas = lookupCanvas();
		// Without a canvas (the viewer is not a view part or shows no graphical editor control)
		// the session is started but gets no events.
		if (canvas != null) {
			canvas.getLayer(LAYER).addEdget(edget);
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		if (canvas != null) {
			canvas.getLayer(LAYER).removeEdget(edget);
			// Cleared so that a later start() looks the canvas up again.
			canvas = null;
		}
	}
}
