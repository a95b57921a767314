package com.rentatix.application.pdf.common;

import com.rentatix.application.pdf.annotation.kernel.FormViewRenderer;
import com.rentatix.application.pdf.location.PDFLocation;
import com.rentatix.application.processor.interactive.PagedDocumentViewPartProcessor;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.pdf.processor.common.DocumentActionProcessor;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.location.Location;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.misc.PageContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingSupport;
import de.obvara.swt.paint.RepaintTask;
import de.obvara.swt.paint.Repainter;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Event;

/**
 * The view part of a PDF document in an application window: one page at a time on the graphical
 * editor control of {@link PagedDocumentViewPartProcessor}, painted by a list of page renderers
 * (page content, then the annotations as their handlers draw them, see {@link FormViewRenderer};
 * tools add their own). It keeps a selection (attribute "selection") for the selection and
 * annotation tools, and runs the document and page trigger actions while started.
 */
public abstract class AbstractPDFViewer
		extends PagedDocumentViewPartProcessor<PDFDocument, PDDocument, PDFViewerPage, PDPage>
		implements IPageRenderingSupport, ISelectionSupport {

	/**
	 * The selection attribute, changed by {@link #setSelection(ISelection)}.
	 */
	public static final String ATTR_SELECTION = "selection"; //$NON-NLS-1$

	/**
	 * Copy on write, so that a page may iterate its list while renderers are added or removed.
	 */
	private List<IPageRenderer> pageRenderers = new ArrayList<IPageRenderer>();

	private final Map renderingOptions = new HashMap();

	private ISelection selection;

	public AbstractPDFViewer(IFactory factory, PDFDocument document) {
		super(factory, document);
		// Called from the constructor, before the fields of a subclass are set, so overrides must
		// not rely on them.
		initializePageRenderers();
	}

	@Override
	public synchronized void addPageRenderer(IPageRenderer pageRenderer) {
		// The list is never changed in place: a changed copy replaces it, so a page still
		// iterating the old list is not disturbed.
		List<IPageRenderer> tmp = new ArrayList<IPageRenderer>(pageRenderers);
		tmp.add(pageRenderer);
		pageRenderers = tmp;
		redraw();
	}

	@Override
	protected IComponent basicCreateComponent() {
		return new SWTComponent(getRoot());
	}

	@Override
	protected Location<PDPage> basicCreateLocation() {
		return new PDFLocation(this);
	}

	@Override
	protected RepaintTask<PDFViewerPage> basicCreateRepaintTask(Repainter repainter, Event event,
			int horizontalOffset, int verticalOffset) {
		RepaintTask<PDFViewerPage> task = new RepaintTask<PDFViewerPage>(repainter, event);
		// The scroll offsets and the viewer's current transform are fixed when the task is
		// created.
		task.x = horizontalOffset;
		task.y = verticalOffset;
		task.transform.setTransform(basicGetTransform());
		return task;
	}

	@Override
	protected PDFViewerPage basicCreateViewerPage(PDPage impl) {
		return new PDFViewerPage(this, impl);
	}

	@Override
	protected void basicStart() throws Exception {
		// Open actions run after the start and close actions before the stop, so both run while
		// the viewer is started.
		super.basicStart();
		DocumentActionProcessor.handleDocumentOpen(this);
	}

	@Override
	protected void basicStop() throws Exception {
		DocumentActionProcessor.handleDocumentClose(this);
		super.basicStop();
	}

	@Override
	protected PDPage extractFirstPage() {
		return extractPage(0);
	}

	@Override
	protected PDPage extractLastPage() {
		// With no pages this asks for index -1, which extractPage answers with null.
		return extractPage(getPageCount() - 1);
	}

	@Override
	protected PDPage extractNextPage() {
		return extractPage(getCurrentPageIndex() + 1);
	}

	/**
	 * @return the page <code>pageNum</code> (0 based) or null if there is none
	 */
	@Override
	protected PDPage extractPage(int pageNum) {
		// An index before the first or after the last page gives null instead of an exception.
		if (pageNum < 0 || pageNum >= getPageCount()) {
			return null;
		}
		return getPDDocument().getPageTree().getPageAt(pageNum);
	}

	@Override
	protected PDPage extractPreviousPage() {
		return extractPage(getCurrentPageIndex() - 1);
	}

	@Override
	public PDFViewerPage getPageAt(int index) {
		PDPage page = extractPage(index);
		return page == null ? null : createViewerPage(page);
	}

	@Override
	public PDPage getPageImpl(int index) {
		return extractPage(index);
	}

	public List<IPageRenderer> getPageRenderers() {
		// A read-only view of the list current now; a later add or remove puts in a new list,
		// which this view does not follow.
		return Collections.unmodifiableList(pageRenderers);
	}

	@Override
	public Point2D getPageSize(int index) {
		PDFViewerPage page = getPageAt(index);
		if (page == null) {
			return null;
		}
		return new Point2D.Double(page.getWidth(), page.getHeight());
	}

	public PDDocument getPDDocument() {
		return getDocument().getImpl();
	}

	/**
	 * The options handed to the page renderers.
	 */
	public Map getRenderingOptions() {
		// The map itself is returned, so callers' changes take effect for the renderers.
		return renderingOptions;
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	protected void initializePageRenderers() {
		// Order is paint order: page content first, the annotations over it, renderers added later
		// on top.
		pageRenderers.add(new PageContentRenderer());
		pageRenderers.add(new FormViewRenderer());
	}

	/**
	 * The view starts on the first page of the document.
	 */
	@Override
	protected void initializeView() {
		super.initializeView();
		// The count is read before the first page is set, because extractPage checks against it.
		currentPageCount = getDocument().getPageCount();
		setPage(extractFirstPage());
	}

	/**
	 * Another document content (after a reload or page changes): the page count is read again and
	 * the current page is kept where it still exists.
	 */
	@Override
	protected void redisplayAll() {
		int index = getCurrentPageIndex();
		currentPageCount = getDocument().getPageCount();
		// Cleared so the page object from before the change is not kept.
		currentPage = null;
		// Example: at index 5 of a document that now has 3 pages, the last page, index 2, is
		// shown. Math.max keeps the index at 0 or more.
		if (index >= currentPageCount) {
			index = currentPageCount - 1;
		}
		setPage(extractPage(Math.max(0, index)));
	}

	@Override
	public synchronized void removePageRenderer(IPageRenderer pageRenderer) {
		List<IPageRenderer> tmp = new ArrayList<IPageRenderer>(pageRenderers);
		// Only an actual removal replaces the list and redraws.
		if (tmp.remove(pageRenderer)) {
			pageRenderers = tmp;
			redraw();
		}
	}

	@Override
	public void setSelection(ISelection newSelection) {
		// The event carries the old and the new selection; it is sent even when both are the same.
		ISelection oldSelection = selection;
		selection = newSelection;
		triggerEvent(new AttributeChangedEvent(this, ATTR_SELECTION, oldSelection, newSelection));
	}

	/**
	 * The index of the new current page, and its crop box as the model rectangle (rulers, raster,
	 * fit modes).
	 */
	@Override
	protected void updateDerivedPageAttributes(PDPage page) {
		super.updateDerivedPageAttributes(page);
		// Without a current page the index and box keep their previous values.
		if (currentPage != null) {
			currentPageIndex = currentPage.getIndex();
			currentPageBox = currentPage.getCropBox();
		}
	}
}
