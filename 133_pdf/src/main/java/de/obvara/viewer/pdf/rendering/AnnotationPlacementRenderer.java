/*
 * Lets the user place a rectangle on one PDF page. As a page renderer it draws a decoration around
 * a PDFRectangleTarget on the target page. Mouse move and drag listeners on the viewer's canvas
 * pick a hotspot and drag it. configure sets the page, position, size, colour and alpha from
 * element attributes, and getResult reports the page, position and size as named arguments. start
 * and stop attach and detach the renderer and both listeners through a CommonStartStop adapter, so
 * the viewer needs a canvas before start.
 */
package de.obvara.viewer.pdf.rendering;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.AbstractPageRenderer;
import de.obvara.pdf.rendering.page.PageRenderingException;
import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IResultProvider;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.viewer.pdf.PDFViewer;
import de.obvara.viewer.pdf.rendering.decoration.Decoration;
import de.obvara.viewer.pdf.rendering.decoration.IShapeHotspot;
import de.obvara.viewer.pdf.rendering.decoration.PDFRectangleTarget;
import de.obvara.viewer.ui.ECursor;
import de.obvara.viewer.ui.IScrolledCanvas;
import de.obvara.viewer.ui.MouseDragEvent;
import de.obvara.viewer.ui.MouseMoveEvent;

import java.awt.Color;
import java.awt.Point;
import java.util.Map;
import java.util.Set;

public class AnnotationPlacementRenderer extends AbstractPageRenderer
		implements IElementConfigurable, IResultProvider<IArgs>,
		IStartStop {

	/**
	 * Page index, position and size of the placement; the decoration is built around this same
	 * instance, and getResult reads it.
	 */
	private PDFRectangleTarget target;

	private Decoration decoration;

	/**
	 * Set by the move listener and acted on by drags. It is not cleared when the mouse leaves
	 * every hotspot, because the move listener then only resets the cursor.
	 */
	private IShapeHotspot currentHotspot;

	INotificationListener<MouseDragEvent> mouseDragListener = new INotificationListener<MouseDragEvent>() {
		@Override
		public void handleEvent(MouseDragEvent obj) {
			IScrolledCanvas canvas = viewer.getCanvas();
			// Drags before any hotspot has been picked are ignored; otherwise the hotspot updates
			// the target from the drag point and the canvas repaints.
			if (currentHotspot == null) {
				return;
			}
			currentHotspot.updateTarget(obj.getPoint());
			canvas.redraw();
		}
	};

	INotificationListener<MouseMoveEvent> mouseMoveListener = new INotificationListener<MouseMoveEvent>() {

		@Override
		public void handleEvent(MouseMoveEvent obj) {
			// Hit testing runs only while the viewer shows the target page. Handles are tested
			// before the rectangle body, so a handle inside the rectangle wins over moving the
			// whole decoration, and the first matching handle is taken.
			if (viewer.getCurrentPageIndex() != target.getPageIndex()) {
				return;
			}
			Point p = obj.getPoint();
			for (IShapeHotspot hotspot : decoration.getHandles()) {
				if (hotspot.contains(p)) {
					currentHotspot = hotspot;
					viewer.getCanvas().setCursor(hotspot.getCursor());
					return;
				}
			}
			if (decoration.getRectangle().contains(p)) {
				currentHotspot = decoration;
				viewer.getCanvas().setCursor(decoration.getCursor());
				return;
			}
			viewer.getCanvas().setCursor(ECursor.DEFAULT_CURSOR);
		}
	};

	private PDFViewer viewer;

	/**
	 * start registers the renderer with the viewer before adding the listeners, and stop removes
	 * the listeners before the renderer.
	 */
	private IStartStop startStopAdapter = new CommonStartStop() {

		@Override
		protected void basicStart() {
			viewer.addPageRenderer(AnnotationPlacementRenderer.this);
			IScrolledCanvas canvas = viewer.getCanvas();
			canvas.addNotificationListener(MouseDragEvent.ID,
					mouseDragListener);
			canvas.addNotificationListener(MouseMoveEvent.ID,
					mouseMoveListener);
		}

		@Override
		protected void basicStop() {
			IScrolledCanvas canvas = viewer.getCanvas();
			canvas.removeNotificationListener(MouseDragEvent.ID,
					mouseDragListener);
			canvas.removeNotificationListener(MouseMoveEvent.ID,
					mouseMoveListener);
			viewer.removePageRenderer(AnnotationPlacementRenderer.this);
		}

	};

	public AnnotationPlacementRenderer(PDFViewer viewer) {
		this.target = new PDFRectangleTarget();
		this.decoration = new Decoration(target);
		this.viewer = viewer;
	}

	public void configure(IElement element)
			throws ConfigurationException {
		// The attribute is parsed as one integer page index. A missing or unparsable value, or -1,
		// falls back to the viewer's current page; for example "abc" while page 3 is shown gives
		// 3.
		String attrPageIndex = element.attributeValue("pageRange", null);
		int pageIndex = -1;
		if (attrPageIndex != null) {
			try {
				pageIndex = Integer.parseInt(attrPageIndex);
			} catch (NumberFormatException e) {
				// don't care
			}
		}
		if (pageIndex == -1) {
			pageIndex = viewer.getCurrentPageIndex();
		}
		target.setPageIndex(pageIndex);
		String attrPosition = element.attributeValue("position", null);
		if (attrPosition != null) {
			// The string is wrapped in a one-entry named Args so ArgTools.getPoint can parse it,
			// with the current position passed as the default.
			Args args = Args.createNamed("dummy", attrPosition);
			target.setPosition(ArgTools.getPoint(args, "dummy",
					target.getPosition()));
		}
		String attrSize = element.attributeValue("size", null);
		if (attrSize != null) {
			Args args = Args.createNamed("dummy", attrSize);
			target.setSize(ArgTools.getPoint(args, "dummy", target.getSize()));
		}
		String attrColor = element.attributeValue("decorationColor", null);
		if (attrColor != null) {
			try {
				// Color.decode accepts forms such as "#FF0000" or "0xFF0000"; a value it rejects
				// leaves the colour unchanged.
				decoration.setColor(Color.decode(attrColor));
			} catch (NumberFormatException e) {
				// don't care
			}
		}
		String attrAlpha = element.attributeValue("decorationAlpha", null);
		if (attrAlpha != null) {
			try {
				// Integer.decode reads "128", "0x80" and "#80" all as 128; a value it rejects
				// leaves the alpha unchanged.
				decoration.setAlpha(Integer.decode(attrAlpha));
			} catch (NumberFormatException e) {
				// don't care
			}
		}
	}

	public IArgs getResult() throws FunctorException {
		// Position and size are each reported as the X and Y values joined by an "x".
		return Args.createNamed("pageRange", target.getPageIndex(), "position",
				target.getPosition().getX() + "x" + target.getPosition().getY(),
				"size", target.getSize().getX() + "x" + target.getSize().getY());
	}

	public boolean isStarted() {
		return startStopAdapter.isStarted();
	}

	@Override
	public void renderPage(PDPage page, Map options, IGraphicsContext g)
			throws PageRenderingException {
		// Draws only on the page whose node index equals the target page index, at offset 0,0 in
		// the page space set up by PDFViewerPage.render.
		if (page.getNodeIndex() == target.getPageIndex()) {
			decoration.drawGraphics(g, 0, 0);
		}
	}

	public void start() throws ComponentException {
		startStopAdapter.start();
	}

	public void stop() throws ComponentException {
		startStopAdapter.stop();
	}

	public boolean stopRequested(Set stoppables) {
		return startStopAdapter.stopRequested(stoppables);
	}

}
