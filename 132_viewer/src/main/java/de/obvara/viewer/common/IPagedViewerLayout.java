package de.obvara.viewer.common;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.ui.ViewLocationEvent;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The layout of a continuous viewer.
 * 
 */
public interface IPagedViewerLayout {

	/**
	 * Calculate the layout required scaling factor for a document limited
	 * horizontally to a width of <code>displayWidth</code> pixels of a display
	 * with a dpi of <code>displayDPI</code>.
	 * 
	 * @param viewer
	 * @param pageIndex
	 * @param displayWidth
	 * @param displayDPI
	 * @return
	 */
	public double computeHorizontalScale(IPagedViewer<?, ?, ?, ?> viewer,
			int pageIndex, int displayWidth, double displayDPI);

	/**
	 * Calculate a sufficiently large panel size according to the layout and the
	 * given view size.
	 * 
	 * @param viewer
	 * @param viewSize
	 * @return
	 */
	public Dimension computeLayoutSize(IPagedViewer<?, ?, ?, ?> viewer,
			Dimension viewSize);

	/**
	 * Compute the page location according to a view location.
	 * 
	 * @param viewer
	 * @param notification
	 * @param layoutSize
	 * @param viewSize
	 * @return
	 * @throws AdjustException
	 */
	public PageLocation computePageLocation(IPagedViewer<?, ?, ?, ?> viewer,
			ViewLocationEvent notification, Dimension layoutSize,
			Dimension viewSize) throws AdjustException;

	/**
	 * Calculate the layout required scaling factor for a document limited
	 * vertically to a height of <code>displayHeight</code> pixels of a display
	 * with a dpi of <code>displayDPI</code>.
	 * 
	 * @param viewer
	 * @param pageIndex
	 * @param displayHeight
	 * @param displayDPI
	 * @return
	 */
	public double computeVerticalScale(IPagedViewer<?, ?, ?, ?> viewer,
			int pageIndex, int displayHeight, double displayDPI);

	/**
	 * Compute the location of the viewport to visualize <code>pageIndex</code>
	 * for the given viewer and viewport size.
	 * 
	 * @param viewer
	 * @param pageLocation
	 *            the page location to position the view to
	 * @param layoutSize
	 *            the size of the Panel (i.e. the layout size)
	 * @param viewSize
	 *            the viewport size to assume
	 * @return
	 */
	public Point computeViewLocation(IPagedViewer<?, ?, ?, ?> viewer,
			PageLocation pageLocation, Dimension layoutSize, Dimension viewSize);

	/**
	 * Render the visible pages to <code>gc</code>.
	 * 
	 * @param viewer
	 * @param panelSize
	 *            The current canvas panel size
	 * @param viewRect
	 *            The view into the scrolled panel
	 * @param gc
	 */
	public void renderVisiblePages(IPagedViewer<?, ?, ?, ?> viewer,
			Dimension panelSize, Rectangle viewRect, IGraphicsContext gc);

}
