/*
 * Abstract base for an SWT viewer that shows one page of a paged document at a time on a
 * scrollable canvas with rulers and a raster. The model state (current page, scale, borders,
 * offsets, view size) feeds recomputeModel, which derives the panel size, the scroll maxima and
 * the user-to-device transform. Each public setter calls its basic* counterpart while
 * updateNesting is raised, so scroll bar, ruler and redraw updates are skipped until one final
 * redraw. Vertical position is a single integer across all pages (page index times panelHeight
 * plus the offset inside the page). Painting snapshots this state into a RepaintTask that
 * PageEdget renders. Page listeners get open, visible, selected, invisible and close events,
 * last-added first.
 */
package com.rentatix.application.processor.interactive;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.swt.edget.DefaultViewerEdget;
import com.rentatix.claptz.application.model.IApplicationSubject;

import de.obvara.app.activity.common.IComponent;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.swt.environment.CwtSwtGraphicsContext;
import de.obvara.document.location.ILocation;
import de.obvara.document.location.ILocationSupport;
import de.obvara.document.location.Location;
import de.obvara.document.location.LocationManager;
import de.obvara.document.model.IDocument;
import de.obvara.swt.control.edget.EdgetAdapter;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.swt.control.gedit.IGEditModel;
import de.obvara.swt.control.gedit.RasterModel;
import de.obvara.swt.paint.IRepaintClient;
import de.obvara.swt.paint.RepaintTask;
import de.obvara.swt.paint.Repainter;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.common.IPagedViewerLayout;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.model.IPageListener;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.IScrollSupport;
import de.obvara.viewer.model.ITransformationSupport;
import de.obvara.viewer.model.IViewerPage;
import de.obvara.viewer.model.PageEvent;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;

/**
 * Subclasses supply the page wrapper through basicCreateViewerPage, the page lookups through the
 * extract* methods, and the component, location and repaint task factories.
 */
public abstract class PagedDocumentViewPartProcessor<D extends IDocument<DI>, DI, P extends IViewerPage<PI>, PI> extends
		DocumentViewPartProcessor<D, DI> implements IApplicationSubject<DocumentViewPartProcessor<D, DI>>,

		IGEditModel, ITransformationSupport, IRepaintClient, IPagedViewer<D, DI, PI, DocumentViewPartProcessor<D, DI>>,

		IScrollSupport, ILocationSupport {
	/**
	 * Paint element added to canvas layer 2 in createComponent; it renders the RepaintTask carried
	 * in each paint event.
	 */
	protected class PageEdget extends EdgetAdapter {
		/**
		 * Coordinates are device pixels relative to the clipped paint area, so task.x and task.y
		 * are subtracted. The four fills are the left, right, top and bottom border strips. For
		 * example, with panelWidth 600, hBorder 20 and x 0, the right strip starts at 580.
		 */
		private void paintBackground(RepaintTask<P> task, GC gc) {
			// render full screen background
			gc.setTransform(null);
			// Colours come from the canvas and are copied into the task by createRepaintTask.
			gc.setBackground(task.background);
			gc.setForeground(task.foreground);
			// borders - there are 4 areas in each case to consider the
			// clipped paint area as well
			gc.fillRectangle(-task.x, -task.y, task.hBorder, task.panelHeight);
			gc.fillRectangle(task.panelWidth - task.hBorder - task.x, -task.y, task.hBorder, task.panelHeight);
			gc.fillRectangle(-task.x, -task.y, task.panelWidth, task.vBorder);
			gc.fillRectangle(-task.x, task.panelHeight - task.vBorder - task.y, task.panelWidth, task.vBorder);
		}

		/**
		 * Draws the borders even when there is no page, so an empty viewer still shows the
		 * background colour.
		 */
		protected void onPaintFast(EdgetEvent e) {
			RepaintTask data = (RepaintTask) e.data;
			if (data == null) {
				return;
			}
			GC gc = e.gc;
			paintBackground(data, gc);
			// Without a page only the background is drawn.
			if (data.page == null) {
				return;
			}
			IGraphicsContext g = new CwtSwtGraphicsContext(gc, gc.getDevice());
			try {
				// The GC transform was reset in paintBackground, so the invalid area is applied as
				// a device-space clip before the page transform is set.
				g.setClip(data.getInvalidArea());
				g.setTransform(data.transform);
				((IViewerPage) data.page).paintFast(g);
			} finally {
				// Disposing in finally releases the wrapper context even when page painting
				// throws.
				g.dispose();
			}
		}

		/**
		 * Same sequence as onPaintFast, but it calls paintSlow and also handles an
		 * OutOfMemoryError raised while painting.
		 */
		protected void onPaintSlow(EdgetEvent e) {
			RepaintTask data = (RepaintTask) e.data;
			if (data == null) {
				return;
			}
			GC gc = e.gc;
			paintBackground(data, gc);
			if (data.page == null) {
				return;
			}
			IGraphicsContext g = new CwtSwtGraphicsContext(gc, gc.getDevice());
			try {
				g.setClip(data.getInvalidArea());
				g.setTransform(data.transform);
				((IViewerPage) data.page).paintSlow(g);
			} catch (final OutOfMemoryError ex) {
				// Error handling is deferred with invokeLater. The processor is stopped and a
				// localised error is reported outside the paint call.
				Toolkit.get().invokeLater(new Runnable() {
					@Override
					public void run() {
						PagedDocumentViewPartProcessor.this.stop();
						String title = Msg.getString("PagedViewer.MemoryError.Title");
						String label = Msg.getString("PagedViewer.MemoryError.Label");
						Reporter.get().reportError(title, label, ex, 0);
					}
				});
			} finally {
				g.dispose();
			}
		}
	}

	/**
	 * Attribute name of the event fired by setHorizontalBorder, which passes null as both old and
	 * new value.
	 */
	public static final String ATTR_HORIZONTAL_BORDER = "horizontalBorder";

	/**
	 * Page num attribute has changed
	 */
	public static final String ATTR_PAGE = "page";

	/**
	 * Show raster property has changed
	 */
	public static final String ATTR_SHOW_RASTER = "showRaster";

	/**
	 * Show/hide ruler property has changed
	 */
	public static final String ATTR_SHOW_RULER = "showRuler";

	/**
	 * Attribute name of the event fired by setVerticalBorder, also with null values.
	 */
	public static final String ATTR_VERTICAL_BORDER = "verticalBorder";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * setScale clamps requests to the range MIN_SCALE to MAX_SCALE. The fit scales set through
	 * basicSetZoom bypass this clamp.
	 */
	public static final double MAX_SCALE = 20d;

	public static final double MIN_SCALE = 0.1d;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected EdgetCanvas canvas;

	/**
	 * Set by page and scale changes. The next basicRedraw clears the canvas instead of a plain
	 * redraw, then resets the flag.
	 */
	protected boolean clearComponent = false;

	/**
	 * Always currentScale times scaleScreen; this is the number of device pixels per model unit
	 * that is used in the transform and the panel size.
	 */
	private double currentAdjustedScale = 1d;

	/**
	 * Current page object attribute
	 */
	protected P currentPage;

	/**
	 * Given to the raster model by adjustRulers and returned by getModelRect.
	 */
	protected Rectangle2D currentPageBox;

	/**
	 * Current number of pages attribute
	 */
	protected int currentPageCount;

	/**
	 * Current page number attribute
	 */
	protected int currentPageIndex;

	/**
	 * User-facing scale, truncated to two decimals by basicSetScale.
	 */
	private double currentScale = 1d;

	/**
	 * Requested margin in pixels on each side. horizontalBorderReal is the effective margin after
	 * the page is centred in a wider view.
	 */
	protected int horizontalBorder;

	private int horizontalBorderReal;

	/**
	 * Line-scroll step cached by adjustScrollBars and used by scrollLeft and scrollRight.
	 */
	private int horizontalIncrement = 0;

	/**
	 * Slider maximum, equal to panelWidth after recomputeModel.
	 */
	private int horizontalMax;

	/**
	 * View offset inside the panel, kept between 0 and panelWidth minus viewWidth by
	 * basicSetHorizontalOffset.
	 */
	private int horizontalOffset;

	private Slider horizontalSlider;

	/**
	 * Kept in a field because the same instance must be removed from the parent composite in
	 * onGEditDispose.
	 */
	private final Listener listenHide = new Listener() {
		@Override
		public void handleEvent(Event event) {
			onHide();
		}
	};

	private final Listener listenShow = new Listener() {
		@Override
		public void handleEvent(Event event) {
			onShow();
		}
	};

	/**
	 * Previous viewer page. repaintFinished compares it with currentPage to fire visible events,
	 * and ATTR_PAGE events use it as the old value.
	 */
	private P oldPage;

	/**
	 * Last published transform. initUserSpace compares against it so transform events fire only on
	 * a real change.
	 */
	private final AffineTransform oldTransform = new AffineTransform();

	/**
	 * Event multiplexer for various page oriented notifications
	 */
	private List<IPageListener> pageStateListeners = new ArrayList();

	/**
	 * Height of one page slot in pixels: the scaled page height plus two vertical borders, raised
	 * to at least viewHeight.
	 */
	private int panelHeight;

	private int panelWidth;

	protected float rasterDelta;

	/**
	 * Shared with the GEditControl in createComponent and refreshed by adjustRulers.
	 */
	private final RasterModel rasterModel = new RasterModel();

	protected EnumDistanceUnit rasterUnit;

	/**
	 * Passed to the static Repainter.setRenderConcurrent when the component is created, so later
	 * changes have no effect on an existing component.
	 */
	protected boolean renderConcurrent;

	protected GEditControl root;

	/**
	 * adjustRulers gives rulerDelta to the ruler, and rasterDelta as both the X and the Y raster
	 * spacing.
	 */
	protected float rulerDelta;

	protected EnumDistanceUnit rulerUnit;

	private double scaledHeight;

	private double scaledWidth;

	/** Scaling factor for 100% */
	private float scaleScreen = 1;

	/** display configuration attributes */
	protected boolean showRaster;

	protected boolean showRuler;

	/**
	 * Live user-to-device transform rebuilt by initUserSpace. getTransform returns a copy,
	 * basicGetTransform the instance itself.
	 */
	private final AffineTransform transform = new AffineTransform();

	/**
	 * Page that last received pageOpen. triggerTypedPageVisible compares against it so pageOpen
	 * fires once per page. triggerTypedPageClose resets it.
	 */
	private PI triggerPageOpen;

	/**
	 * Positive while a setter is running. basicRedraw, adjustScrollBars and adjustRulers return
	 * early so intermediate states are never shown.
	 */
	protected int updateNesting = 0;

	protected int verticalBorder;

	private int verticalBorderReal;

	private int verticalIncrement = 0;

	private int verticalMax;

	private int verticalOffset;

	private Slider verticalSlider;

	/**
	 * The current height of the visible area
	 */
	private int viewHeight = 0;

	/**
	 * The current width of the visible area
	 */
	private int viewWidth = 0;

	/**
	 * Null until set. basicSetZoom treats null like an unknown mode and switches to FitPage, which
	 * happens on the first canvas resize.
	 */
	protected EnumZoom zoom;

	public PagedDocumentViewPartProcessor(IFactory factory, D document) {
		super(factory, document);
	}

	/**
	 * Copy-on-write: a new list replaces the old one, so a loop already iterating the previous
	 * list is not disturbed. Duplicates are kept.
	 */
	@Override
	public synchronized void addPageListener(IPageListener newListener) {
		List tmp = new ArrayList(pageStateListeners);
		tmp.add(newListener);
		pageStateListeners = tmp;
	}

	/**
	 * Pushes page box, units and spacings into the raster model shared with the GEditControl.
	 */
	protected void adjustRulers() {
		if (updateNesting != 0) {
			return;
		}
		rasterModel.setModelRect(currentPageBox);
		rasterModel.setRasterUnit(getRasterUnit());
		rasterModel.setRasterDeltaX(getRasterDelta());
		rasterModel.setRasterDeltaY(getRasterDelta());
		rasterModel.setRulerUnit(getRulerUnit());
		rasterModel.setRulerDelta(getRulerDelta());
	}

	/**
	 * Thumb and page increment equal the visible size. The line increment is one sixtieth of the
	 * panel (panelHeight 1200 gives 20), or the whole view when the page slot exactly fills it.
	 * Only values that differ are written to the sliders.
	 */
	protected void adjustScrollBars() {
		if (updateNesting != 0) {
			return;
		}
		if (verticalSlider != null) {
			int max = verticalMax;
			if (max != verticalSlider.getMaximum()) {
				verticalSlider.setMaximum(max);
			}
			int thumb = viewHeight;
			if (thumb != verticalSlider.getThumb()) {
				verticalSlider.setThumb(thumb);
			}
			if (thumb != verticalSlider.getPageIncrement()) {
				verticalSlider.setPageIncrement(thumb);
			}
			int inc = panelHeight / 60;
			if (panelHeight == viewHeight) {
				inc = viewHeight;
			}
			verticalIncrement = inc;
			if (inc != verticalSlider.getIncrement()) {
				verticalSlider.setIncrement(inc);
			}
			// The vertical selection spans all pages, matching verticalMax of panelHeight times
			// page count.
			int v = getVerticalPosition();
			if (v != verticalSlider.getSelection()) {
				verticalSlider.setSelection(v);
			}
		}
		if (horizontalSlider != null) {
			int max = horizontalMax;
			if (max != horizontalSlider.getMaximum()) {
				horizontalSlider.setMaximum(max);
			}
			int thumb = viewWidth;
			if (thumb != horizontalSlider.getThumb()) {
				horizontalSlider.setThumb(thumb);
			}
			if (thumb != horizontalSlider.getPageIncrement()) {
				horizontalSlider.setPageIncrement(thumb);
			}
			int inc = panelWidth / 60;
			if (panelWidth == viewWidth) {
				inc = viewWidth;
			}
			horizontalIncrement = inc;
			if (inc != horizontalSlider.getIncrement()) {
				horizontalSlider.setIncrement(inc);
			}
			int h = getHorizontalPosition();
			if (h != horizontalSlider.getSelection()) {
				horizontalSlider.setSelection(h);
			}
		}
	}

	/**
	 * The returned component is handed to setComponent at the end of createComponent.
	 */
	protected abstract IComponent basicCreateComponent();

	/**
	 * createLocation fills page, scale and visible rectangle into the returned instance.
	 */
	protected abstract Location<PI> basicCreateLocation();

	/**
	 * This method must create the RepaintTask. It has to be implemented for each
	 * concrete render task.
	 * 
	 * @return A new render task instance.
	 */
	protected abstract RepaintTask<P> basicCreateRepaintTask(Repainter repainter, Event event, int horizontalOffset,
			int verticalOffset);

	/**
	 * This method must create necessary adaption between casted instance. It has to
	 * be implemented for each concrete viewerPage.
	 * 
	 * @param impl
	 * @return A new ViewerPage instance.
	 */
	protected abstract P basicCreateViewerPage(PI impl);

	/**
	 * Returns the live transform, not a copy; toUserSpace inverts it directly.
	 */
	protected AffineTransform basicGetTransform() {
		return transform;
	}

	/**
	 * Model values are recomputed first so that the sliders, rulers and repaint all use the same
	 * panel size and transform.
	 */
	protected void basicRedraw() {
		if (updateNesting > 0) {
			return;
		}
		if (canvas == null || canvas.isDisposed()) {
			return;
		}
		if (currentPage == null) {
			return;
		}
		recomputeModel();
		adjustScrollBars();
		adjustRulers();
		if (clearComponent) {
			clearComponent = false;
			canvas.clear();
		} else {
			canvas.redraw();
		}
	}

	/**
	 * Deferred with invokeLater so listener code runs outside the repaint callback. A listener
	 * exception is logged and does not reach the caller.
	 */
	protected void basicRepaintPageChange() {
		Toolkit.get().invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					triggerTypedPageVisible();
				} catch (RuntimeException e) {
					Log.log(Level.WARN, "error handling page event", e);
				}
			}
		});
	}

	protected void basicSetHorizontalBorder(int horizontalBorder) {
		this.horizontalBorder = horizontalBorder;
		recomputeModel();
	}

	/**
	 * Clamps into the scrollable range. With panelWidth 800 and viewWidth 600, a request of 300
	 * becomes 200 and -5 becomes 0.
	 */
	protected void basicSetHorizontalOffset(int h) {
		int upperlimit = panelWidth - viewWidth;
		horizontalOffset = h > upperlimit ? upperlimit : h < 0 ? 0 : h;
	}

	/**
	 * There is one panel horizontally, so position and offset are the same value.
	 */
	protected void basicSetHorizontalPosition(int h) {
		basicSetHorizontalOffset(h);
	}

	/**
	 * Set new current page.
	 *
	 * @param page
	 *            The Page object
	 */
	protected void basicSetPage(PI page) {
		// Pages are compared by identity with the implementation wrapped by the current viewer
		// page, and a repeat selection does nothing.
		final Object oldImpl = getCurrentPage() == null ? null : getCurrentPage().getImpl();
		if (page == oldImpl) {
			return;
		}
		// Close events are fired only when a page was open before.
		if (oldImpl != null) {
			notifyOldPage((PI) oldImpl);
			triggerTypedPageClose();
		}
		clearComponent = true;
		// Remembered for repaintFinished and for the old value of ATTR_PAGE events.
		oldPage = currentPage;
		if (page == null) {
			currentPage = null;
		} else {
			// A new viewer page wrapper is created for every page change.
			currentPage = basicCreateViewerPage(page);
			notifyNewPage(page);
		}
		// Geometry is recomputed before pageSelected so listeners see the panel size and transform
		// of the new page.
		recomputeModel();
		triggerTypedPageSelected();
	}

	/**
	 * Truncates to two decimals, so 1.237 becomes 1.23; at 96 DPI the adjusted scale is then 1.23
	 * × 96 / 72 ≈ 1.64.
	 */
	protected void basicSetScale(double newScale) {
		clearComponent = true;
		currentScale = ((int) (newScale * 100.0)) / 100.0;
		currentAdjustedScale = currentScale * scaleScreen;
		recomputeModel();
	}

	protected void basicSetVerticalBorder(int verticalBorder) {
		this.verticalBorder = verticalBorder;
		recomputeModel();
	}

	/**
	 * Clamps to 0 through panelHeight minus viewHeight, the in-page scroll range.
	 */
	protected void basicSetVerticalOffset(int v) {
		int upperlimit = panelHeight - viewHeight;
		this.verticalOffset = v > upperlimit ? upperlimit : v < 0 ? 0 : v;
	}

	/**
	 * Splits the global position into page and offset: with panelHeight 1000 and viewHeight 600, v
	 * = 1450 gives page 1, offset 450. Without force, leaving the current page first stops at its
	 * edge; only a request made while already at that edge moves to the neighbour page.
	 */
	protected void basicSetVerticalPosition(int v, boolean restrict, boolean force) {
		int page = v / panelHeight;
		int vv = v % panelHeight;
		// if we are on the border of the next page: display it
		if (vv > panelHeight - viewHeight && page == currentPageIndex && !force) {
			page++;
			vv = 0;
		}
		// check bounds
		if (page >= currentPageCount) {
			page = currentPageCount - 1;
			vv = panelHeight - 1;
		}
		if (page < 0) {
			page = 0;
			vv = 0;
		}
		// check restricted page scrolling.
		if (page < currentPageIndex && restrict) {
			page = currentPageIndex;
			vv = 0;
		}
		if (page > currentPageIndex && restrict) {
			page = currentPageIndex;
			vv = panelHeight - viewHeight;
		}
		// check page scrolling.
		if (page < currentPageIndex && !force) {
			if (verticalOffset != 0) {
				page = currentPageIndex;
				vv = 0;
			} else {
				vv = panelHeight - viewHeight;
			}
		}
		// Scrolling down: if not yet at the bottom, stop there; otherwise show the next page from
		// its top.
		if (page > currentPageIndex && !force) {
			if (verticalOffset != panelHeight - viewHeight) {
				page = currentPageIndex;
				vv = panelHeight - viewHeight;
			} else {
				vv = 0;
			}
		}
		// The page is fetched only when the index really changes, and before currentPageIndex is
		// updated.
		if (currentPageIndex != page) {
			basicSetPage(extractPage(page));
		}
		currentPageIndex = page;
		basicSetVerticalOffset(vv);
	}

	/**
	 * Fit modes recompute the scale from the current view size, which onCanvasResized triggers on
	 * every resize. Current and Custom keep the scale. Any other value, including null, becomes
	 * FitPage.
	 */
	protected void basicSetZoom(EnumZoom zoom) {
		this.zoom = zoom;
		if (this.zoom == EnumZoom.Original) {
			basicSetScale(1);
		} else if (this.zoom == EnumZoom.FitPage) {
			basicSetScale(getScaleFitAll());
		} else if (this.zoom == EnumZoom.FitPageHorizontal) {
			basicSetScale(getScaleFitWidth());
		} else if (this.zoom == EnumZoom.FitPageVertical) {
			basicSetScale(getScaleFitHeight());
		} else if (this.zoom == EnumZoom.Current) {
			// nothing
		} else if (this.zoom == EnumZoom.Custom) {
			// keep old scale
		} else {
			this.zoom = EnumZoom.FitPage;
			basicSetScale(getScaleFitAll());
		}
	}

	/**
	 * The model unit is POINT, so dividing the horizontal DPI by 72 maps points to pixels at 100%:
	 * 96 DPI gives 1.333.
	 */
	@Override
	public void createComponent(IComponent parent) {
		Composite composite = ((Composite) parent.getImpl());
		Point dpi = composite.getDisplay().getDPI();
		scaleScreen = ((float) dpi.x / 72);
		initializeView();
		// Zero margins and spacing let the GEditControl fill the whole composite.
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		root = new GEditControl(composite, SWT.NONE, this);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		root.setLayoutData(layoutData);
		root.setRasterModel(rasterModel);
		root.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				onGEditDispose();
			}
		});
		// Sliders and canvas are owned by the GEditControl; the fields only cache them for
		// scrolling and painting.
		horizontalSlider = (root.getHorizontalSlider());
		verticalSlider = (root.getVerticalSlider());
		canvas = (root.getCanvas());
		canvas.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				onCanvasResized();
			}
		});
		canvas.setRepaintClient(this);
		Repainter.setRenderConcurrent(isRenderConcurrent());
		// install ourself as privileged subject controller
		SWTTools.setContext(canvas, this);
		// synchronous interceptor for ctrl + mousewheel zoom
		root.addListener(SWT.MouseVerticalWheel, new Listener() {
			@Override
			public void handleEvent(Event e) {
				onMouseWheel(e);
			}
		});
		// Layer 2 receives the page painter; DefaultViewerEdget is built on the same canvas.
		canvas.getLayer(2).addEdget(new PageEdget());
		new DefaultViewerEdget(canvas);
		verticalSlider.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				onVerticalScroll(e);
			}
		});
		horizontalSlider.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				onHorizontalScroll(e);
			}
		});
		// Showing and hiding the parent composite is turned into pageVisible and pageInvisible
		// events.
		composite.addListener(SWT.Show, listenShow);
		composite.addListener(SWT.Hide, listenHide);
		// Ruler and raster flags are applied again now that root exists, because their setters
		// return early while root is null.
		setComponent(basicCreateComponent());
		setShowRuler(isShowRuler());
		setShowRaster(isShowRaster());
	}

	/**
	 * Returns null when there is no page or the scale is not positive. openLocation restores such
	 * a snapshot.
	 */
	public ILocation createLocation() {
		if (getCurrentPage() == null || getScale() <= 0) {
			return null;
		}
		Location<PI> result = basicCreateLocation();
		result.setPage(getCurrentPage().getImpl());
		result.setScale(getScale());
		result.setRect(getVisibleRect());
		return result;
	}

	/**
	 * Synchronized with repaintFinished. It snapshots offsets, effective borders, panel size, page
	 * and colours so painting uses a consistent state.
	 */
	public synchronized RepaintTask<P> createRepaintTask(Repainter repainter, Event event) {
		RepaintTask<P> task = basicCreateRepaintTask(repainter, event, horizontalOffset, verticalOffset);
		task.hBorder = horizontalBorderReal;
		task.vBorder = verticalBorderReal;
		task.page = currentPage;
		task.panelWidth = panelWidth;
		task.panelHeight = panelHeight;
		task.background = canvas.getBackground();
		task.foreground = canvas.getForeground();
		return task;
	}

	/**
	 * Null-safe variant of basicCreateViewerPage.
	 */
	protected P createViewerPage(PI page) {
		if (page == null) {
			return null;
		}
		return basicCreateViewerPage(page);
	}

	protected abstract PI extractFirstPage();

	protected abstract PI extractLastPage();

	protected abstract PI extractNextPage();

	protected abstract PI extractPage(int pageNum);

	protected abstract PI extractPreviousPage();

	protected Canvas getCanvas() {
		return canvas;
	}

	protected double getCurrentAdjustedScale() {
		return currentAdjustedScale;
	}

	@Override
	public P getCurrentPage() {
		return currentPage;
	}

	@Override
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	protected int getHorizontalBorder() {
		return horizontalBorder;
	}

	protected int getHorizontalOffset() {
		return horizontalOffset;
	}

	protected int getHorizontalPosition() {
		return horizontalOffset;
	}

	/**
	 * This viewer provides no layout, no page images and no page sizes by index; these methods
	 * throw UnsupportedOperationException.
	 */
	@Override
	public IPagedViewerLayout getLayout() {
		throw new UnsupportedOperationException();
	}

	public Rectangle2D getModelRect() {
		return currentPageBox;
	}

	public EnumDistanceUnit getModelUnit() {
		return EnumDistanceUnit.POINT;
	}

	@Override
	public IViewerPage getPageAt(int index) {
		return null;
	}

	@Override
	public int getPageCount() {
		return currentPageCount;
	}

	@Override
	public PI getPageImpl(int index) {
		throw new UnsupportedOperationException();
	}

	public List<IPageListener> getPageListeners() {
		return pageStateListeners;
	}

	@Override
	public Point2D getPageSize(int index) {
		throw new UnsupportedOperationException();
	}

	public int getPanelHeight() {
		return panelHeight;
	}

	public int getPanelWidth() {
		return panelWidth;
	}

	protected float getRasterDelta() {
		return rasterDelta;
	}

	public EnumDistanceUnit getRasterUnit() {
		return rasterUnit;
	}

	protected GEditControl getRoot() {
		return root;
	}

	protected float getRulerDelta() {
		return rulerDelta;
	}

	protected EnumDistanceUnit getRulerUnit() {
		return rulerUnit;
	}

	@Override
	public double getScale() {
		return currentScale;
	}

	/**
	 * Fit scales divide by scaleScreen so they are user scales. For a view of 800×600, borders of
	 * 20 and a 595×842 page at 96 DPI, the width ratio is 0.958 and the height ratio 0.499, so the
	 * minimum applies.
	 */
	protected double getScaleFitAll() {
		if (currentPage == null) {
			return 1d;
		}
		return getScaleFitRect(currentPage.getWidth(), currentPage.getHeight());
	}

	/**
	 * Page height plus two borders is fitted to the view height.
	 */
	protected double getScaleFitHeight() {
		if (currentPage == null) {
			return 1d;
		}
		double h = currentPage.getHeight() + 2 * getVerticalBorder();
		return getViewHeight() / h / scaleScreen;
	}

	protected double getScaleFitRect(double width, double height) {
		double w = getViewWidth() - 2 * getHorizontalBorder();
		double h = getViewHeight() - 2 * getVerticalBorder();
		return Math.min(w / width / scaleScreen, h / height / scaleScreen);
	}

	protected double getScaleFitRect(Rectangle2D rect) {
		double w = getViewWidth() - 2 * getHorizontalBorder();
		double h = getViewHeight() - 2 * getVerticalBorder();
		return Math.min(w / rect.getWidth() / scaleScreen, h / rect.getHeight() / scaleScreen);
	}

	protected double getScaleFitWidth() {
		if (currentPage == null) {
			return 1d;
		}
		double w = currentPage.getWidth() + 2 * getHorizontalBorder();
		return getViewWidth() / w / scaleScreen;
	}

	/**
	 * @return The transformation from user to device space.
	 */
	@Override
	public AffineTransform getTransform() {
		// A clone is returned so callers cannot change the viewer's transform.
		return (AffineTransform) this.transform.clone();
	}

	protected int getVerticalBorder() {
		return verticalBorder;
	}

	protected int getVerticalOffset() {
		return verticalOffset;
	}

	/**
	 * Global vertical position: page 2, panelHeight 1000, offset 150 gives 2150.
	 */
	protected int getVerticalPosition() {
		return (currentPageIndex * panelHeight) + verticalOffset;
	}

	protected int getViewHeight() {
		return viewHeight;
	}

	protected int getViewWidth() {
		return viewWidth;
	}

	/**
	 * @return the currently visible rectangle in user space
	 */
	@Override
	public Rectangle2D getVisibleRect() {
		// The view's corners in device pixels are mapped back through the inverse transform.
		double[] p = new double[4];
		// upper left
		p[0] = 0f;
		p[1] = 0f;
		// lower right
		p[2] = viewWidth;
		p[3] = viewHeight;
		// current view to user space
		toUserSpace(p);
		return new Rectangle2D.Double(p[0], p[1], p[2] - p[0], p[3] - p[1]);
	}

	/**
	 * @return the zoom
	 */
	@Override
	public EnumZoom getZoom() {
		return zoom;
	}

	protected void initializeView() {
	}

	/**
	 * Compute the user => device space transformation.
	 * 
	 * @return The base transformation for the space mapping
	 */
	protected AffineTransform initUserSpace() {
		// Concatenation order means a user point is first mapped by the page transform, then
		// scaled, then shifted by border minus offset. With offset 100, border 20 and scale 1.333,
		// user x 0 lands at device x -80.
		transform.setToIdentity();
		transform.translate(-horizontalOffset + horizontalBorderReal, -verticalOffset + verticalBorderReal);
		transform.scale(currentAdjustedScale, currentAdjustedScale);
		if (currentPage != null) {
			transform.concatenate(currentPage.getTransform());
		}
		// Both transform events are fired only when the transform actually changed; oldTransform
		// is updated afterwards.
		if (!transform.equals(oldTransform)) {
			triggerEvent(new AttributeChangedEvent(this, ATTR_TRANSFORM, oldTransform, transform));
			triggerEvent(new AttributeChangedEvent(this, ATTR_EDGETMODELTRANSFORM, oldTransform, transform));
		}
		oldTransform.setTransform(transform);
		return transform;
	}

	protected boolean isRenderConcurrent() {
		return renderConcurrent;
	}

	/**
	 * Get value of <code>showRaster</code> (<i>Show raster property has changed</i>)
	 * attribute
	 *
	 * @see #setShowRaster(boolean showRaster)
	 */
	public boolean isShowRaster() {
		return showRaster;
	}

	/**
	 * Get value of <code>showRuler</code> (<i>Show/hide ruler property has
	 * changed</i>) attribute
	 *
	 * @see #setShowRuler(boolean showRuler)
	 */
	public boolean isShowRuler() {
		return showRuler;
	}

	/**
	 * Each modelChanged* hook ends a setter with a single redraw after updateNesting has dropped
	 * back.
	 */
	private void modelChangedHorizontalBorder() {
		redraw();
	}

	private void modelChangedHorizontalOffset() {
		redraw();
	}

	private void modelChangedPage() {
		redraw();
	}

	private void modelChangedPosition() {
		redraw();
	}

	private void modelChangedScale() {
		redraw();
	}

	private void modelChangedVerticalBorder() {
		redraw();
	}

	private void modelChangedVerticalOffset() {
		redraw();
	}

	/**
	 * Called by basicSetPage after the new viewer page is created.
	 */
	protected void notifyNewPage(PI newPage) {
		updateDerivedPageAttributes(newPage);
	}

	protected void notifyOldPage(PI oldPage) {
	}

	/**
	 * The view size comes from the canvas client area. The zoom is reapplied so fit modes follow
	 * the new size before redrawing.
	 */
	protected void onCanvasResized() {
		Rectangle rect = canvas.getClientArea();
		this.viewWidth = rect.width;
		this.viewHeight = rect.height;
		basicSetZoom(getZoom());
		redraw();
	}

	/**
	 * Called from the root dispose listener. It removes the show and hide listeners from the
	 * parent composite, guarded against a missing or disposed root.
	 */
	protected void onGEditDispose() {
		if (root == null || root.isDisposed()) {
			return;
		}
		root.getParent().removeListener(SWT.Show, listenShow);
		root.getParent().removeListener(SWT.Hide, listenHide);
		root.dispose();
	}

	protected void onHide() {
		triggerTypedPageInvisible();
	}

	protected void onHorizontalScroll(Event e) {
		setHorizontalPosition(horizontalSlider.getSelection());
	}

	/**
	 * Without Ctrl, each wheel notch moves one slider increment, and the loop stops as soon as the
	 * page changes, so one event crosses at most one page. With Ctrl, the scale changes by a
	 * factor of 0.9: from 1.0 it goes to 0.9 or to about 1.11.
	 */
	protected void onMouseWheel(Event e) {
		int step = (int) Math.signum(e.count);
		if ((e.stateMask & SWT.CTRL) == 0 && getCurrentPage() != null) {
			int old = getCurrentPage().getIndex();
			for (int i = 0; i < Math.abs(e.count); i++) {
				int inc = verticalSlider.getIncrement();
				setVerticalPosition(verticalSlider.getSelection() - step * inc, false, false);
				if (getCurrentPage() == null || old != getCurrentPage().getIndex()) {
					break;
				}
			}
		} else if ((e.stateMask & SWT.CTRL) != 0) {
			// zoom in/out
			if (step < 0) {
				setScale(getScale() * 0.9);
			} else {
				setScale(getScale() / 0.9);
			}
		}
		// Setting doit to false cancels the default handling of the wheel event.
		e.doit = false;
	}

	protected void onShow() {
		triggerTypedPageVisible();
	}

	/**
	 * Only thumb dragging forces crossing pages in one step; arrow and trough clicks stop at page
	 * edges first.
	 */
	protected void onVerticalScroll(Event e) {
		boolean force = e.detail == SWT.DRAG;
		setVerticalPosition(verticalSlider.getSelection(), false, force);
	}

	/**
	 * Requires a Location as produced by createLocation. The page and scale are restored before
	 * scrolling, since scrolling uses the resulting transform.
	 */
	public void openLocation(ILocation location) {
		Location<PI> oldLocation = (Location<PI>) location;
		setPage(oldLocation.getPage());
		setScale(oldLocation.getScale());
		scrollVisibleRectTo(oldLocation.getRect());
	}

	/**
	 * Page 595×842, adjusted scale 1, borders 20, view 800×600: panelWidth 635 and panelHeight
	 * 882. The horizontal real border is max(20, 20 + 165/2) = 102, and panelWidth grows to 800,
	 * centring the page. The real borders are computed before the panel is widened to the view.
	 */
	protected void recomputeModel() {
		if (currentPage == null) {
			return;
		}
		scaledWidth = currentPage.getWidth() * currentAdjustedScale;
		scaledHeight = currentPage.getHeight() * currentAdjustedScale;
		panelWidth = (int) (scaledWidth + (horizontalBorder << 1));
		panelHeight = (int) (scaledHeight + (verticalBorder << 1));
		verticalBorderReal = Math.max(verticalBorder, verticalBorder + (viewHeight - panelHeight) / 2);
		if (getViewHeight() > panelHeight) {
			panelHeight = getViewHeight();
		}
		horizontalBorderReal = Math.max(horizontalBorder, horizontalBorder + (viewWidth - panelWidth) / 2);
		if (viewWidth > panelWidth) {
			panelWidth = viewWidth;
		}
		// With ten pages the example gives a vertical maximum of 8820.
		verticalMax = panelHeight * currentPageCount;
		horizontalMax = panelWidth;
		// Offsets are re-clamped to the new panel size before the transform is rebuilt from them.
		basicSetVerticalOffset(verticalOffset);
		basicSetHorizontalOffset(horizontalOffset);
		initUserSpace();
	}

	/**
	 * Runs basicRedraw on the UI thread through invokeNow; nothing is done while no page is set.
	 */
	protected void redraw() {
		if (currentPage == null) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				basicRedraw();
			}
		});
	}

	/**
	 * Copy-on-write like addPageListener; only the first equal entry is removed.
	 */
	@Override
	public synchronized void removePageListener(IPageListener disconnectListener) {
		List tmp = new ArrayList(pageStateListeners);
		tmp.remove(disconnectListener);
		pageStateListeners = tmp;
	}

	@Override
	public void renderPage(int pageIndex, IGraphicsContext renderContext) {
		throw new UnsupportedOperationException();
	}

	public void repaintCancelled(RepaintTask repaintTask) {
	}

	public void repaintError(RepaintTask repaintTask, Throwable t) {
	}

	/**
	 * After a paint, a page change since the previous paint schedules visible events. The current
	 * page is then recorded as shown.
	 */
	public synchronized void repaintFinished(RepaintTask task) {
		if (oldPage != currentPage) {
			basicRepaintPageChange();
			oldPage = currentPage;
		}
	}

	@Override
	public void scrollLeft() {
		setHorizontalPosition(getHorizontalPosition() - horizontalIncrement);
	}

	@Override
	public void scrollLineDown() {
		setVerticalPosition(getVerticalPosition() + verticalIncrement, false, false);
	}

	@Override
	public void scrollLineUp() {
		setVerticalPosition(getVerticalPosition() - verticalIncrement, false, false);
	}

	/**
	 * Moves by one panel height. Without force, basicSetVerticalPosition first stops at the bottom
	 * of the current page.
	 */
	@Override
	public void scrollPageDown() {
		int h = getPanelHeight();
		setVerticalPosition(getVerticalPosition() + h, false, false);
	}

	@Override
	public void scrollPageUp() {
		int h = getPanelHeight();
		setVerticalPosition(getVerticalPosition() - h, false, false);
	}

	@Override
	public void scrollRight() {
		setHorizontalPosition(getHorizontalPosition() + horizontalIncrement);
	}

	@Override
	public void scrollToBeginning() {
		selectFirstPage();
	}

	@Override
	public void scrollToEnd() {
		selectLastPage();

	}

	/**
	 * The user-space delta is turned into pixels with a delta transform that ignores translation,
	 * rounded by adding 0.5. Restrict keeps the view on the current page.
	 */
	@Override
	public void scrollVisibleRectBy(float dx, float dy) {
		if (getCurrentPage() == null) {
			return;
		}
		Point2D p1 = GeometryTools.deltaTransformPoint(transform, dx, dy);
		setPosition(getHorizontalPosition() + (int) (p1.getX() + 0.5), getVerticalPosition() + (int) (p1.getY() + 0.5),
				true, false);
	}

	@Override
	public void scrollVisibleRectTo(Rectangle2D rect) {
		if (getCurrentPage() == null) {
			return;
		}
		// Scrolls only along an axis where the transformed rectangle leaves the view, and then
		// brings its first coordinate to the view origin. With an offset of 100 and a transformed
		// x of -50, h becomes 50.
		float[] frect = GeometryTools.toFloatArray(rect);
		GeometryTools.transformRect(transform, frect);
		int h = getHorizontalPosition();
		int v = getVerticalPosition();
		if (frect[0] < 0 || frect[2] > getViewWidth()) {
			h = getHorizontalOffset() + (int) (frect[0] + 0.5);
		}
		if (frect[1] < 0 || frect[3] > getViewHeight()) {
			v = (currentPageIndex * getPanelHeight()) + getVerticalOffset() + (int) (frect[1] + 0.5);
		}
		setPosition(h, v, true, false);
	}

	@Override
	public void selectFirstPage() {
		setPage(extractFirstPage());
	}

	@Override
	public void selectLastPage() {
		setPage(extractLastPage());
	}

	@Override
	public void selectNextPage() {
		PI nextPage = extractNextPage();
		if (nextPage == null) {
			return;
		}
		setPage(nextPage);
	}

	@Override
	public void selectPage(int pageNumber) {
		// Out-of-range numbers and pages that cannot be extracted are ignored.
		if (pageNumber < 0 || pageNumber >= currentPageCount) {
			return;
		}
		PI page = extractPage(pageNumber);
		if (page == null) {
			return;
		}
		setPage(page);
	}

	@Override
	public void selectPreviousPage() {
		PI previousPage = extractPreviousPage();
		if (previousPage == null) {
			return;
		}
		setPage(previousPage);
	}

	/**
	 * @param border
	 *            The border to set.
	 */
	protected void setHorizontalBorder(int border) {
		// Unchanged borders do nothing. The change is applied under nesting, then one redraw and
		// an attribute event with null values follow.
		if (border == horizontalBorder) {
			return;
		}
		updateNesting++;
		try {
			basicSetHorizontalBorder(border);
		} finally {
			updateNesting--;
		}
		modelChangedHorizontalBorder();
		triggerEvent(new AttributeChangedEvent(this, ATTR_HORIZONTAL_BORDER, null, null));
	}

	/**
	 * @param x
	 *            The horizontalOffset to set.
	 */
	protected void setHorizontalPosition(int x) {
		// Requests equal to the current position are ignored; clamping happens in
		// basicSetHorizontalOffset.
		if (x == getHorizontalPosition()) {
			return;
		}
		updateNesting++;
		try {
			basicSetHorizontalPosition(x);
		} finally {
			updateNesting--;
		}
		modelChangedHorizontalOffset();
	}

	/**
	 * Set new current page viewer
	 *
	 * @param page
	 *            The new PageViewer object
	 */
	public void setPage(PI page) {
		// Nothing happens when the same page is requested or when both pages are null. The
		// location is recorded with LocationManager before the change.
		if (currentPage == null) {
			if (page == null) {
				return;
			}
		} else {
			if (currentPage.getImpl() == page) {
				return;
			}
		}
		LocationManager.recordLocation(this);
		updateNesting++;
		try {
			basicSetPage(page);
			// Resets the vertical offset to 0 within slot currentPageIndex, so the selected page
			// shows from its top.
			basicSetVerticalPosition((currentPageIndex * panelHeight), false, false);
		} finally {
			updateNesting--;
		}
		modelChangedPage();
		triggerEvent(new AttributeChangedEvent(this, ATTR_PAGE, oldPage == null ? null : oldPage.getImpl(),
				currentPage == null ? null : currentPage.getImpl()));
	}

	/**
	 * Each axis is applied separately under nesting. modified is set only if the clamped result
	 * moved, so a request past an edge that changes nothing causes no redraw.
	 */
	protected void setPosition(int horizontal, int vertical, boolean restrict, boolean force) {
		boolean modified = false;
		int h = getHorizontalPosition();
		if (horizontal != h) {
			updateNesting++;
			try {
				basicSetHorizontalPosition(horizontal);
			} finally {
				updateNesting--;
			}
			if (h != getHorizontalPosition()) {
				modified = true;
			}
		}
		int v = getVerticalPosition();
		if (vertical != v) {
			updateNesting++;
			try {
				basicSetVerticalPosition(vertical, restrict, force);
			} finally {
				updateNesting--;
			}
			if (v != getVerticalPosition()) {
				modified = true;
			}
		}
		if (!modified) {
			return;
		}
		modelChangedPosition();
		if (oldPage != currentPage) {
			triggerEvent(new AttributeChangedEvent(this, ATTR_PAGE, oldPage == null ? null : oldPage.getImpl(),
					currentPage == null ? null : currentPage.getImpl()));
		}
	}

	@Override
	public final void setScale(double newScale) {
		// Clamps the request, so 25 becomes 20 and 0.05 becomes 0.1. Changes smaller than 0.001
		// are ignored.
		newScale = Math.max(Math.min(MAX_SCALE, newScale), MIN_SCALE);
		if (Math.abs(currentScale - newScale) < 0.001) {
			return;
		}
		LocationManager.recordLocation(this);
		updateNesting++;
		try {
			// Any explicit scale switches to Custom, so later resizes no longer refit the page.
			zoom = EnumZoom.Custom;
			basicSetScale(newScale);
		} finally {
			updateNesting--;
		}
		modelChangedScale();
	}

	@Override
	public void setScaleFitRect(Rectangle2D rect) {
		setScale(getScaleFitRect(rect));
	}

	/**
	 * Set value of <code>showRaster</code> (<i>Show raster property has changed</i>)
	 * attribute
	 *
	 * @param show
	 *            The new showRaster value
	 * @see #isShowRaster()
	 */
	public void setShowRaster(boolean show) {
		// The flag is stored even without a control, and createComponent applies it later; the
		// event fires only when a live control exists.
		this.showRaster = show;
		if (root == null || root.isDisposed()) {
			return;
		}
		root.setShowRaster(this.showRaster);
		triggerEvent(new AttributeChangedEvent(this, ATTR_SHOW_RASTER, null, null));
	}

	/**
	 * Set value of <code>showRuler</code> (<i>Show/hide ruler property has
	 * changed</i>) attribute
	 *
	 * @param newshowRuler
	 *            The new showRuler value
	 *
	 * @see #isShowRuler()
	 */
	public void setShowRuler(boolean newshowRuler) {
		// As with the raster flag, the value is kept for createComponent when no control exists
		// yet.
		this.showRuler = newshowRuler;
		if (root == null || root.isDisposed()) {
			return;
		}
		root.setShowRuler(newshowRuler);
		triggerEvent(new AttributeChangedEvent(this, ATTR_SHOW_RULER, null, null));
	}

	/**
	 * @param border
	 *            The border to set.
	 */
	protected void setVerticalBorder(int border) {
		if (border == verticalBorder) {
			return;
		}
		updateNesting++;
		try {
			basicSetVerticalBorder(border);
		} finally {
			updateNesting--;
		}
		modelChangedVerticalBorder();
		triggerEvent(new AttributeChangedEvent(this, ATTR_VERTICAL_BORDER, null, null));
	}

	/**
	 * @param y
	 *            The verticalOffset to set.
	 */
	protected void setVerticalPosition(int y, boolean restrict, boolean force) {
		// Fires ATTR_PAGE after the redraw only when the scroll crossed into another page.
		if (y == getVerticalPosition()) {
			return;
		}
		updateNesting++;
		try {
			basicSetVerticalPosition(y, restrict, force);
		} finally {
			updateNesting--;
		}
		modelChangedVerticalOffset();
		if (oldPage != currentPage) {
			triggerEvent(new AttributeChangedEvent(this, ATTR_PAGE, oldPage == null ? null : oldPage.getImpl(),
					currentPage == null ? null : currentPage.getImpl()));
		}
	}

	@Override
	public void setZoom(EnumZoom zoom) {
		// Current is rejected here; only concrete modes are recorded and applied.
		if (this.zoom == zoom) {
			return;
		}
		if (zoom == EnumZoom.Current) {
			return;
		}
		LocationManager.recordLocation(this);
		updateNesting++;
		try {
			basicSetZoom(zoom);
		} finally {
			updateNesting--;
		}
		modelChangedScale();
	}

	/**
	 * The array holds x,y pairs that are transformed in place, so its length must be even.
	 */
	protected void toUserSpace(double[] p) {
		try {
			// map from device to user space
			basicGetTransform().inverseTransform(p, 0, p, 0, p.length >> 1);
		} catch (NoninvertibleTransformException ex) {
		}
	}

	/**
	 * Invisible is fired first. triggerPageOpen is then cleared so reopening the page fires
	 * pageOpen again. A listener that consumes the event stops the remaining listeners, and an
	 * exception is reported without stopping the loop.
	 */
	protected void triggerTypedPageClose() {
		triggerTypedPageInvisible();
		triggerPageOpen = null;
		PageEvent evt = new PageEvent(this, getCurrentPage());
		List listeners = getPageListeners();
		for (Iterator iter = new ReverseListIterator(listeners); iter.hasNext();) {
			IPageListener listener = (IPageListener) iter.next();
			try {
				listener.pageClose(evt);
			} catch (RuntimeException e) {
				Reporter.get().reportError(CommonMessages.InternalErrorTitle.getString(), "Error handling page event", //$NON-NLS-1$
						e, 0);
			}
			if (evt.isConsumed()) {
				break;
			}
		}
	}

	protected void triggerTypedPageInvisible() {
		PageEvent evt = new PageEvent(this, getCurrentPage());
		List listeners = getPageListeners();
		for (Iterator iter = new ReverseListIterator(listeners); iter.hasNext();) {
			IPageListener listener = (IPageListener) iter.next();
			try {
				listener.pageInvisible(evt);
			} catch (RuntimeException e) {
				Reporter.get().reportError(CommonMessages.InternalErrorTitle.getString(), "Error handling page event", //$NON-NLS-1$
						e, 0);
			}
			if (evt.isConsumed()) {
				break;
			}
		}
	}

	/**
	 * Requires a current page, since its implementation becomes triggerPageOpen.
	 */
	protected void triggerTypedPageOpen() {
		triggerPageOpen = getCurrentPage().getImpl();
		PageEvent evt = new PageEvent(this, getCurrentPage());
		List listeners = getPageListeners();
		for (Iterator iter = new ReverseListIterator(listeners); iter.hasNext();) {
			IPageListener listener = (IPageListener) iter.next();
			try {
				listener.pageOpen(evt);
			} catch (RuntimeException e) {
				Reporter.get().reportError(CommonMessages.InternalErrorTitle.getString(), "Error handling page event", //$NON-NLS-1$
						e, 0);
			}
			if (evt.isConsumed()) {
				break;
			}
		}
	}

	/**
	 * Fired by basicSetPage after the model is recomputed; the event carries the new page, or
	 * null.
	 */
	protected void triggerTypedPageSelected() {
		PageEvent evt = new PageEvent(this, getCurrentPage());
		List listeners = getPageListeners();
		for (Iterator iter = new ReverseListIterator(listeners); iter.hasNext();) {
			IPageListener listener = (IPageListener) iter.next();
			try {
				listener.pageSelected(evt);
			} catch (RuntimeException e) {
				Reporter.get().reportError(CommonMessages.InternalErrorTitle.getString(), "Error handling page event", //$NON-NLS-1$
						e, 0);
			}
			if (evt.isConsumed()) {
				break;
			}
		}
	}

	/**
	 * pageOpen is fired first when the shown page has not been announced yet, then pageVisible to
	 * every listener until one consumes it.
	 */
	protected void triggerTypedPageVisible() {
		PI currentImpl = getCurrentPage() == null ? null : getCurrentPage().getImpl();
		if (triggerPageOpen != currentImpl) {
			triggerTypedPageOpen();
		}
		PageEvent evt = new PageEvent(this, getCurrentPage());
		List listeners = getPageListeners();
		for (Iterator iter = new ReverseListIterator(listeners); iter.hasNext();) {
			IPageListener listener = (IPageListener) iter.next();
			try {
				listener.pageVisible(evt);
			} catch (RuntimeException e) {
				Reporter.get().reportError(CommonMessages.InternalErrorTitle.getString(), "Error handling page event", //$NON-NLS-1$
						e, 0);
			}
			if (evt.isConsumed()) {
				break;
			}
		}
	}

	/**
	 * Empty hook that notifyNewPage calls with each newly selected page.
	 */
	protected void updateDerivedPageAttributes(PI page) {
	}
}
