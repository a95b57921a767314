package de.obvara.viewer.model;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.viewer.common.IPagedViewerLayout;

import java.awt.geom.Point2D;

/**
 * A viewer interface which manages a number
 * of pages
 * 
 *
 */
public interface IPagedViewer<D extends IDocument<DI>,DI,PI,R> extends IViewer<D,DI,R>, ITransformationSupport {

	/**
	 * Attribute names, presumably used for change notification of the matching properties.
	 */
	public static final String ATTR_CURRENTPAGEINDEX = "currentPageIndex";

	public static final String ATTR_ZOOM = "zoom";

	public static final String ATTR_SCALE = "scale";

	public void addPageListener(IPageListener listener);

	/**
	 * @return The currently selected {@link IViewerPage}.
	 */
	public IViewerPage<PI> getCurrentPage();
	
	/**
	 * @return the current page index (zero based).
	 */
	public int getCurrentPageIndex();

	/**
	 * @return the number of pages
	 */
	public int getPageCount();

	/**
	 * @return the implementation specific representation of the page
	 */
	public PI getPageImpl(int pageIndex);
	
	/**
	 * Index is zero based, the same as getCurrentPageIndex.
	 */
	public IViewerPage<PI> getPageAt(int pageIndex);

	/**
	 * @param pageIndex
	 *            the number of the page to be displayed in 0 banded indices
	 */
	public void selectPage(int pageIndex);
	
	/**
	 * Select the first page.
	 */
	public void selectFirstPage();

	/**
	 * Select the last page.
	 */
	public void selectLastPage();
	
	/**
	 * Select the next page.
	 */
	public void selectNextPage();

	/**
	 * Select the previous page.
	 */
	public void selectPreviousPage();

	public void removePageListener(IPageListener listener);

	/**
	 * Called by the layout with igc already translated to the page origin.
	 */
	public void renderPage(int pageIndex, IGraphicsContext igc);
	
	public IPagedViewerLayout getLayout();
	
	/**
	 * The layouts read getX as the width and getY as the height in layout units, and add MARGIN
	 * around them.
	 */
	public Point2D getPageSize(int pageIndex);
	
	/**
	 * @return Returns the scale.
	 */
	public double getScale();

	/**
	 * @return Returns the zoom.
	 */
	public EnumZoom getZoom();

	/**
	 * @param scale
	 *            the scale to be used or 1 for a normal view
	 */
	public void setScale(double scale);

	/**
	 * @param zoom
	 *            the zoom value
	 */
	public void setZoom(EnumZoom zoom);
}
