/*
 * Paged viewer that ties a PDF document to a canvas and paints each page through an ordered,
 * editable list of page renderers. Both constructors fill the list with page content, field
 * content and border renderers, in that order. Adding a renderer, or removing one that was
 * present, repaints the canvas if one is attached. Pages are looked up by index in the document's
 * page tree and wrapped as PDFViewerPage objects, which read the renderer list when they paint.
 */
package de.obvara.viewer.pdf;

import com.rentatix.document.pdf.PDFDocument;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.misc.BorderRenderer;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.misc.PageContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.tools.factory.IFactory;
import de.obvara.viewer.common.CommonPagedViewer;
import de.obvara.viewer.ui.IScrolledCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A document viewer for PDF documents.
 * 
 */
public class PDFViewer extends CommonPagedViewer<PDFDocument, PDDocument, PDPage> {

	/**
	 * Renderers paint in list order, so later entries draw over earlier ones.
	 */
	private List<IPageRenderer> pageRenderers;

	public PDFViewer(IFactory factory, PDFDocument document,
			IScrolledCanvas canvas) {
		super(factory, document, canvas);
		initializePageRenderers();
	}

	protected void initializePageRenderers() {
		pageRenderers = new ArrayList<IPageRenderer>();
		pageRenderers.add(new PageContentRenderer());
		pageRenderers.add(new FieldContentRenderer());
		pageRenderers.add(new BorderRenderer());
	}

	public PDFViewer(IFactory factory, PDFDocument document) {
		super(factory, document);
		initializePageRenderers();
	}

	/**
	 * An added renderer paints after the three defaults; the redraw is skipped while no canvas is
	 * attached.
	 */
	public void addPageRenderer(IPageRenderer pageRenderer) {
		pageRenderers.add(pageRenderer);
		IScrolledCanvas canvas = getCanvas();
		if (canvas != null) {
			canvas.redraw();
		}
	}

	@Override
	protected PDFViewerPage createViewerPage(int pageIndex) {
		return new PDFViewerPage(this, pageIndex);
	}

	/**
	 * 
	 * @param index
	 *            The page index
	 * 
	 * @return The PDPage for index.
	 */
	public PDPage getPageImpl(int index) {
		PDDocument impl = getDocumentImpl();
		return impl.getPageTree().getPageAt(index);
	}

	/**
	 * Returns a read-only snapshot, so adding or removing renderers while a page paints does not
	 * disturb the loop in PDFViewerPage.render.
	 */
	public List<IPageRenderer> getPageRenderers() {
		return Collections.unmodifiableList(new ArrayList<IPageRenderer>(
				pageRenderers));
	}

	@Override
	protected void initializeCanvas() {
		super.initializeCanvas();
		getCanvas().redraw();
	}

	/**
	 * Redraws only if the renderer was actually in the list; removing an unknown renderer changes
	 * nothing.
	 */
	public void removePageRenderer(IPageRenderer pageRenderer) {
		if (pageRenderers.remove(pageRenderer)) {
			IScrolledCanvas canvas = getCanvas();
			if (canvas != null) {
				canvas.redraw();
			}
		}
	}

}
