package com.rentatix.application.pdf.annotation.tool;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingSupport;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.IScrollSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * Marks an annotation in a viewer: shows its page, scrolls its rectangle into view and frames it
 * until {@link #dispose()} is called or the viewer stops.
 */
public class AnnotationMarker implements IPageRenderer {

	private final PDAnnotation annotation;

	private final int pageIndex;

	private IViewer viewer;

	private final INotificationListener listenViewerStop = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			dispose();
		}
	};

	public AnnotationMarker(PDAnnotation annotation, IViewer viewer) {
		this.annotation = annotation;
		PDPage page = PDAnnotationTools.getPage(annotation);
		// -1 stands for an annotation on no page; mark then registers nothing.
		this.pageIndex = page == null ? -1 : page.getNodeIndex();
		this.viewer = viewer;
		// Marking starts in the constructor, so the mark shows as soon as the marker exists.
		mark();
	}

	/**
	 * Removes the mark from the viewer; later calls do nothing.
	 */
	public void dispose() {
		IViewer current = viewer;
		if (current == null) {
			return;
		}
		// Cleared before deregistering, so a second call, including one made by the stop listener,
		// returns at once.
		viewer = null;
		current.removeNotificationListener(StoppedEvent.ID, listenViewerStop);
		if (current instanceof IPageRenderingSupport) {
			((IPageRenderingSupport) current).removePageRenderer(this);
		}
	}

	public PDAnnotation getAnnotation() {
		return annotation;
	}

	protected Rectangle2D getRectangle() {
		if (annotation.getRectangle() == null) {
			return null;
		}
		// Normalized, because the two corners of a PDF annotation rectangle may come in any order.
		return annotation.getRectangle().toNormalizedRectangle();
	}

	/**
	 * Without a viewer, or for an annotation on no page, nothing is marked.
	 */
	protected void mark() {
		if (viewer == null || pageIndex < 0) {
			// Dropping the viewer makes a later dispose do nothing, since nothing was registered.
			viewer = null;
			return;
		}
		// The stop listener makes the mark go away with the viewer without an explicit dispose.
		viewer.addNotificationListener(StoppedEvent.ID, listenViewerStop);
		if (viewer instanceof IPageRenderingSupport) {
			((IPageRenderingSupport) viewer).addPageRenderer(this);
		}
		if (viewer instanceof IActivateDeactivate) {
			((IActivateDeactivate) viewer).activate();
		}
		if (viewer instanceof IPagedViewer) {
			((IPagedViewer) viewer).selectPage(pageIndex);
		}
		Rectangle2D rect = getRectangle();
		if (rect != null && viewer instanceof IScrollSupport) {
			((IScrollSupport) viewer).scrollVisibleRectTo(rect);
		}
	}

	/**
	 * Frames the annotation rectangle (in user space) on the annotation's page only.
	 */
	@Override
	public void renderPage(PDPage page, Map<String, String> options, IGraphicsContext ctx) {
		// This renderer is called for every page painted; only the annotation's own page gets the
		// frame.
		if (page == null || page.getNodeIndex() != pageIndex) {
			return;
		}
		Rectangle2D r = getRectangle();
		if (r == null) {
			return;
		}
		// Translucent fill, so the annotation below stays visible.
		ctx.setBackgroundColor(new Color(200, 0, 0, 30));
		// The fill comes first, so the red outline is drawn over it.
		ctx.fill(r);
		ctx.setForegroundColor(Color.RED);
		ctx.setStroke(new BasicStroke(1));
		ctx.draw(r);
	}
}
