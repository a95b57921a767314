package de.obvara.viewer.common;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.document.model.IPagedDocument;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.model.IPageListener;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.IViewerPage;
import de.obvara.viewer.rendering.ICanvasSupport;
import de.obvara.viewer.ui.IScrolledCanvas;
import de.obvara.viewer.ui.RenderEvent;
import de.obvara.viewer.ui.ViewLocationEvent;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Basic implementation of a viewer for paged documents. The viewer is
 * automatically installed into the canvas right after creation. The viewer
 * currently only allows one canvas assigned to this viewer.
 * 
 * @param <D>
 *            The document type
 * @param <DI>
 *            the implementation type of the document
 * @param <PI>
 *            the implementation type of a page
 */
public abstract class CommonPagedViewer<D extends IPagedDocument<DI>, DI, PI>
		extends CommonDocumentViewer<D, DI>
		implements
			IPagedViewer<D, DI, PI, Void>,
			ICanvasSupport {

	/**
	 * A marker page for pages not yet created or pages not available in the
	 * current scaling. This representation is automatically replaced with a
	 * "real" page as soon as {@link CommonPagedViewer#getPageAt(int)} is
	 * called.
	 */
	private static class PlaceholderViewerPage implements IViewerPage<Void> {

		private double dpi;

		private double height;

		private IPagedViewer<?, ?, ?, ?> viewer;

		private double width;

		public PlaceholderViewerPage(IPagedViewer<?, ?, ?, ?> viewer,
				double width, double height, double dpi) {
			super();
			this.viewer = viewer;
			this.width = width;
			this.height = height;
			this.dpi = dpi;
		}

		public double getDpi() {
			return dpi;
		}

		public double getHeight() {
			return height;
		}

		public Void getImpl() {
			// can be null as it is not used
			return null;
		}

		public int getIndex() {
			throw new UnsupportedOperationException();
		}

		public AffineTransform getTransform() {
			throw new UnsupportedOperationException();
		}

		public IPagedViewer<?, ?, ?, ?> getViewer() {
			return viewer;
		}

		public double getWidth() {
			return width;
		}

		public boolean isValid() {
			return false;
		}

		public void paintFast(IGraphicsContext gc) {
			throw new UnsupportedOperationException();
		}

		public void paintSlow(IGraphicsContext gc) {
			throw new UnsupportedOperationException();
		}

		public void render(IGraphicsContext context) {
			throw new UnsupportedOperationException();
		}

	}

	private class RenderListener
			implements
				INotificationListener<RenderEvent> {

		public void handleEvent(RenderEvent event) {
			IGraphicsContext gc = event.getGraphicsContext();
			// note: canvas should be non-null here
			layout.renderVisiblePages(CommonPagedViewer.this,
					canvas.getPanelSize(), canvas.getViewRect(), gc);
		}
	}

	private class ViewLocationListener extends AttributeChangeListener {

		/**
		 * Avoid circular updates if we modify the view location ourselves
		 */
		private boolean ignore;

		public ViewLocationListener() {
			super(IScrolledCanvas.ATTR_VIEWLOCATION);
		}

		@Override
		public void handleAttributeChange(AttributeChangedEvent notification) {
			if (ignore) {
				return;
			}
			try {
				// Remember the old page so a page change can be detected after the update.
				int pageIndex = currentPageLocation.getPageIndex();
				PageLocation location = layout.computePageLocation(
						CommonPagedViewer.this,
						(ViewLocationEvent) notification,
						canvas.getPanelSize(), canvas.getViewRect().getSize());
				if (location != null) {
					setCurrentPageLocation(location);
					// Redraw only on page change; within-page scrolling is repainted by the canvas
					// itself.
					if (pageIndex != location.getPageIndex()) {
						// Page changed. The current canvas has not been
						// invalidated if the current page location is equal to
						// the computed one. We must make sure status fields are
						// updated
						canvas.redraw();
					}
				}
			} catch (AdjustException e) {
				// View size and view location mismatch
				selectPageLocation(e.getPageLocation());
			}
		}

		public void setIgnore(boolean ignore) {
			this.ignore = ignore;
		}
	}

	private class ViewSizeListener extends AttributeChangeListener {
		public ViewSizeListener() {
			super(IScrolledCanvas.ATTR_VIEWSIZE);
		}

		@Override
		public void handleAttributeChange(AttributeChangedEvent notification) {
			// Update the scale in case zoom is set to fit to page
			updateScale();
			Dimension newViewSize = (Dimension) notification.getNewValue();
			canvas.setPanelSize(layout.computeLayoutSize(
					CommonPagedViewer.this, newViewSize));
			Rectangle viewRect = canvas.getViewRect();
			Point viewLocation = viewRect.getLocation();
			// Adjust the location
			try {
				// compute the resulting view location of this
				// operation
				PageLocation location = layout.computePageLocation(
						CommonPagedViewer.this, new ViewLocationEvent(this,
								viewLocation, viewLocation),
						canvas.getPanelSize(), viewRect.getSize());
				if (location != null) {
					setCurrentPageLocation(location);
				}
			} catch (AdjustException e) {
				// try to recover
				selectPageLocation(currentPageLocation);
			}
		}
	}

	// TODO support multiple canvas
	private IScrolledCanvas canvas;

	private PageLocation currentPageLocation;

	private IPagedViewerLayout layout;

	private IViewerPage<?>[] pages;

	private RenderListener renderListener;

	/**
	 * The current scaling factor.
	 */
	private double scale;

	private ViewLocationListener viewLocationListener;
	private AttributeChangeListener viewSizeListener;

	private EnumZoom zoom;

	public CommonPagedViewer(IFactory factory, D document) {
		super(factory, document);
		// One slot per document page; an empty document leaves the array empty and creates no
		// page.
		pages = new IViewerPage[document.getPageCount()];
		// Set a placeholder into all pages to allow a size calculation of
		// the whole document
		if (pages.length > 0) {
			IViewerPage<PI> firstPage = createViewerPage(0);
			pages[0] = firstPage;
			// Placeholders copy the first page's size and dpi so the whole layout can be sized
			// before other pages are created.
			PlaceholderViewerPage placeHolder = new PlaceholderViewerPage(this,
					firstPage.getWidth(), firstPage.getHeight(), firstPage
							.getDpi());
			// Optimization: Assume all pages have the same size and fill the
			// pages array with the first placeholder
			for (int i = 1; i < pages.length; i++) {
				// Every remaining slot shares one placeholder instance; getPageAt swaps it for a
				// real page on first access.
				pages[i] = placeHolder;
			}
		}
		// Start at page 0 with both anchors at START and 0 percent, i.e. the top left of the first
		// page.
		currentPageLocation = new PageLocation(0, PageLocation.Anchor.START, 0,
				PageLocation.Anchor.START, 0);
		scale = 1.0;
		layout = new SinglePageLayout();
		renderListener = new RenderListener();
	}

	public CommonPagedViewer(IFactory factory, D document,
			IScrolledCanvas canvas) {
		this(factory, document);
		setCanvas(canvas);
	}

	public void addPageListener(IPageListener listener) {
		// TODO implement listener support

	}

	protected abstract IViewerPage<PI> createViewerPage(int i);

	public IScrolledCanvas getCanvas() {
		return canvas;
	}

	public IViewerPage<PI> getCurrentPage() {
		return getPageAt(getCurrentPageIndex());
	}

	public int getCurrentPageIndex() {
		return currentPageLocation.getPageIndex();
	}

	public IPagedViewerLayout getLayout() {
		return layout;
	}

	@SuppressWarnings("unchecked")
	public IViewerPage<PI> getPageAt(int iPageIndex) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..pageCount-1; no range
		// check is done here.
		IViewerPage<?> page = pages[iPageIndex];
		if (page instanceof PlaceholderViewerPage) {
			// We assume all pages are of the same size and replace all
			// placeholder pages with the found one
			double pageWidth = page.getWidth();
			double pageHeight = page.getHeight();
			double pageDpi = page.getDpi();
			page = createViewerPage(iPageIndex);
			pages[iPageIndex] = page;
			// Exact double comparison: any difference in width, height or dpi counts as a
			// different page size.
			if (pageWidth != page.getWidth()
					|| pageHeight != page.getHeight()
					|| pageDpi != page.getDpi()) {
				// The page was actually not the same -> adjust the remaining
				// pages and fix layout size
				PlaceholderViewerPage replaceViewerPage = new PlaceholderViewerPage(
						this, page.getWidth(), page.getHeight(), page.getDpi());
				// Only the contiguous run of placeholders after this page is resized; the loop
				// stops at the first real page.
				for (int i = 1; iPageIndex + i < pages.length; i++) {
					if (pages[iPageIndex + i] instanceof PlaceholderViewerPage) {
						pages[iPageIndex + i] = replaceViewerPage;
					} else {
						break;
					}
				}
				// Recalculate the layout size without changes to the current
				// view
				Rectangle viewRect = canvas.getViewRect();
				Dimension layoutSize = layout.computeLayoutSize(this, viewRect
						.getSize());
				canvas.setPanelSize(layoutSize);
			}
		}
		return (IViewerPage<PI>) page;
	}

	public int getPageCount() {
		return getDocument().getPageCount();
	}

	public abstract PI getPageImpl(int i);

	public Point2D getPageSize(int pageIndex) {
		// Reads the array directly, so a placeholder's size is used without creating the real
		// page.
		IViewerPage<?> page = pages[pageIndex];
		// Calculate the actual scaling factor incl. the scaling of the canvas
		double scaleFactor = (scale / page.getDpi()) * canvas.getDpi();
		return new Point2D.Double(page.getWidth() * scaleFactor, page
				.getHeight()
				* scaleFactor);
	}

	public double getScale() {
		return scale;
	}

	public AffineTransform getTransform() {
		throw new UnsupportedOperationException();
	}

	public EnumZoom getZoom() {
		return zoom;
	}

	protected void initializeCanvas() {
		// TODO multiple canvas
		canvas.addNotificationListener(RenderEvent.ID, renderListener);
		viewLocationListener = new ViewLocationListener();
		canvas.addNotificationListener(AttributeChangedEvent.ID,
				viewLocationListener);
		viewSizeListener = new ViewSizeListener();
		canvas.addNotificationListener(AttributeChangedEvent.ID,
				viewSizeListener);
		// An empty document gets no initial location; currentPageLocation stays at page 0.
		if (getDocument().getPageCount() > 0) {
			// Set the initial page location
			selectPageLocation(new PageLocation(0, PageLocation.Anchor.START,
					0, PageLocation.Anchor.START, 0));
		}
	}

	public void removePageListener(IPageListener listener) {
	}

	public void renderPage(int pageIndex, IGraphicsContext gc) {
		// Simple implementation ignoring layout
		IViewerPage<PI> page = getPageAt(pageIndex);
		// Modify the transformation to meet the current page scaling
		double scale = (this.scale / page.getDpi()) * canvas.getDpi();
		gc.scale((float) scale, (float) scale);
		page.render(gc);
	}

	public void selectFirstPage() {
		selectPage(0);
	}

	public void selectLastPage() {
		selectPage(getPageCount() - 1);
	}

	public void selectNextPage() {
		selectPage(getCurrentPageIndex() + 1);
	}

	/**
	 * Jump to the first line of <code>pageIndex</code>. The visual representation
	 * of the current page will never change, a different page will always be
	 * aligned to top left. If <code>pageIndex</code> is out of range, no action
	 * takes place.
	 * 
	 * @param pageIndex
	 */
	public void selectPage(int pageIndex) {
		// Out-of-range indexes, including any index on an empty document, are ignored; this also
		// bounds next and previous at the ends.
		if (pageIndex < 0 || pageIndex > getPageCount() - 1) {
			return;
		}
		// Reselecting the current page does nothing, so the view is not scrolled back to the top.
		if (getCurrentPageIndex() == pageIndex) {
			return;
		}
		selectPageLocation(new PageLocation(pageIndex,
				PageLocation.Anchor.START, 0, PageLocation.Anchor.START, 0));
	}

	/**
	 * Adjust the view location to the page location as it would be actually
	 * computed by {@link IPagedViewerLayout#computeViewLocation(IPagedViewer, PageLocation, Dimension, Dimension)}
	 * 
	 * @param location
	 *            the page location
	 */
	protected void selectPageLocation(PageLocation location) {
		selectPageLocation(location, false);
	}

	/**
	 * Adjust the view location to the page location as it would be actually
	 * computed by {@link IPagedViewerLayout#computeViewLocation(IPagedViewer, PageLocation, Dimension, Dimension)}
	 * 
	 * @param location
	 *            the page location
	 * @param layoutChanged
	 *            <code>true</code> - the layout will change and the view
	 *            location shall be updated to the probably changed total size
	 */
	protected void selectPageLocation(PageLocation location,
			boolean layoutChanged) {
		// Suppresses the view location listener while we move the view ourselves, so it does not
		// recompute the page location from our own change.
		viewLocationListener.setIgnore(true);
		try {
			Dimension layoutSize;
			// With a changed layout, panel size and view location are set together so the location
			// is valid for the new size.
			if (layoutChanged) {
				layoutSize = layout.computeLayoutSize(this, canvas
						.getViewRect().getSize());
			} else {
				layoutSize = canvas.getPanelSize();
			}
			Point viewLocation = layout.computeViewLocation(this, location,
					layoutSize, canvas.getViewRect().getSize());
			if (layoutChanged) {
				canvas.setPanelSizeAndViewLocation(layoutSize, viewLocation);
			} else {
				canvas.setViewLocation(viewLocation);
			}
			setCurrentPageLocation(location);
		} finally {
			viewLocationListener.setIgnore(false);
		}
		// Redraw happens after the listener is re-enabled and always, even if the location is
		// unchanged.
		canvas.redraw();
	}

	public void selectPreviousPage() {
		selectPage(getCurrentPageIndex() - 1);
	}

	public void setCanvas(IScrolledCanvas canvas) {
		// A second canvas is rejected; the first assignment wins.
		if (this.canvas != null) {
			throw new IllegalStateException("Canvas already set.");
		}
		this.canvas = canvas;
		initializeCanvas();
	}

	protected void setCurrentPageLocation(PageLocation location) {
		int oldValue = currentPageLocation.getPageIndex();
		int newValue = location.getPageIndex();
		currentPageLocation = location;
		// The event fires only when the page index changes, not for moves within a page.
		if (oldValue != newValue) {
			triggerEvent(new AttributeChangedEvent(this, "currentPageIndex",
					oldValue, newValue));
		}
	}

	public void setScale(double scale) {
		// An explicit scale always switches zoom to Custom, so updateScale will not override it.
		zoom = EnumZoom.Custom;
		setScale0(scale);
	}

	private void setScale0(double scale) {
		// Exact equality short-circuit avoids relayout and a redundant scale event.
		if (this.scale == scale) {
			return;
		}
		double oldValue = this.scale;
		this.scale = scale;
		// The layout is recomputed before the scale event, keeping the current page location in
		// view.
		selectPageLocation(currentPageLocation, true);
		triggerEvent(new AttributeChangedEvent(this, "scale", oldValue,
				scale));
	}

	public void setScaleFitRect(Rectangle2D rect) {
		// TODO implement
		throw new UnsupportedOperationException();
	}

	public void setZoom(EnumZoom zoom) {
		if (this.zoom == zoom) {
			return;
		}
		EnumZoom oldValue = this.zoom;
		this.zoom = zoom;
		// The zoom event fires before the scale is recomputed, so listeners may see the old scale.
		triggerEvent(new AttributeChangedEvent(this, "zoom", oldValue, zoom));
		updateScale();
	}

	protected void updateScale() {
		double newScale;
		// FitPage takes the smaller of the two fit scales so the whole page fits both ways.
		if (zoom == EnumZoom.FitPage) {
			double dpi = canvas.getDpi();
			double width = layout.computeHorizontalScale(this,
					getCurrentPageIndex(), canvas.getViewRect().width, dpi);
			double height = layout.computeVerticalScale(this,
					getCurrentPageIndex(), canvas.getViewRect().height, dpi);
			newScale = Math.min(width, height);
		} else if (zoom == EnumZoom.FitPageHorizontal) {
			newScale = layout.computeHorizontalScale(this,
					getCurrentPageIndex(), canvas.getViewRect().width,
					canvas.getDpi());
		} else if (zoom == EnumZoom.FitPageVertical) {
			newScale = layout.computeVerticalScale(this,
					getCurrentPageIndex(), canvas.getViewRect().height,
					canvas.getDpi());
		} else if (zoom == EnumZoom.Original) {
			newScale = 1;
		} else {
			// Custom or unknown zoom keeps the current scale unchanged.
			return;
		}
		setScale0(newScale);
	}

}
