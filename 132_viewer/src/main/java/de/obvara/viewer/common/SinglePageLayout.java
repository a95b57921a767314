/*
 * Stacks every page of a paged viewer vertically in its own slot and converts between scroll
 * positions and page-relative locations. Each slot is as tall as the larger of the viewport (or
 * visible) height and the page height plus a margin above and below, so one page fills the view at
 * a time. computeLayoutSize, computePageLocation, computeViewLocation and renderVisiblePages all
 * recompute these slots the same way, walking the pages from index 0 and adding up slot heights,
 * so they agree only while that formula stays identical in each.
 */
package de.obvara.viewer.common;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.viewer.common.PageLocation.Anchor;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.IViewerPage;
import de.obvara.viewer.ui.ViewLocationEvent;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * The layout manager for a pane rendering just the current page in a
 * {@link IPagedViewer}.
 * 
 */
public class SinglePageLayout implements IPagedViewerLayout {

	/**
	 * Gap in layout pixels on each side of a page; every size calculation adds it twice, once per
	 * side.
	 */
	private static int MARGIN = 10;

	public double computeHorizontalScale(IPagedViewer<?, ?, ?, ?> viewer,
			int index, int width, double extraScale) {
		IViewerPage<?> page = viewer.getPageAt(index);
		// Fits the page width into the width less both margins, then divides by extraScale and
		// multiplies by the page dpi. Example: width 620 and page width 600 give 1.0; with
		// extraScale 1 and dpi 72 the result is 72.0.
		double scale = (width - (2 * MARGIN))
				/ page.getWidth();
		scale = scale / extraScale;
		scale = scale * page.getDpi();
		return scale;
	}

	public Dimension computeLayoutSize(IPagedViewer<?, ?, ?, ?> viewer,
			Dimension viewportSize) {
		int pageCount = viewer.getPageCount();
		// With no pages the given viewport Dimension object itself is returned, not a copy.
		if (pageCount == 0) {
			return viewportSize;
		} else {
			int width = viewportSize.width;
			int height = 0;
			for (int i = 0; i < pageCount; i++) {
				Point2D pageSize = viewer.getPageSize(i);
				// Width grows to the widest padded page, but is never narrower than the viewport;
				// height is the sum of all slots.
				width = Math.max(width, (int) Math.ceil(pageSize.getX()
						+ (2 * MARGIN)));
				height += Math.max(viewportSize.height, (int) Math
						.ceil(pageSize.getY() + (2 * MARGIN)));
			}
			return new Dimension(width, height);
		}
	}

	public PageLocation computePageLocation(IPagedViewer<?, ?, ?, ?> viewer,
			ViewLocationEvent event, Dimension layoutSize,
			Dimension viewportSize) throws AdjustException {
		int pageCount = viewer.getPageCount();
		int before = 0;
		for (int i = 0; i < pageCount; i++) {
			Point2D pageSize = viewer.getPageSize(i);
			int after = Math.max(viewportSize.height, (int) Math.ceil(pageSize
					.getY()
					+ (2 * MARGIN)));
			// end is the last pixel inside this slot, so the next slot starts at end + 1.
			int end = before + after - 1;
			if (end >= event.getNewLocation().y) {
				double x = (double) event.getNewLocation().x / layoutSize.width;
				// initial is the fraction of the slot past which the viewport's bottom edge would
				// run beyond the slot. Example: slot 1000 and viewport 600 give 0.4; a y offset of
				// 500 gives 0.5, so the location is adjusted.
				double initial = (double) (after - viewportSize.height)
						/ after;
				double y = (double) (event.getNewLocation().y - before) / after;
				if (y > initial) {
					PageLocation newPageLocation;
					// Scrolling down jumps to the start of the next page; scrolling up pins the
					// viewport to the end of this page.
					if (event.isDown()) {
						newPageLocation = new PageLocation(i + 1,
								Anchor.START, x, Anchor.START, 0.0);
					} else {
						newPageLocation = new PageLocation(i,
								Anchor.START, x, Anchor.END, 0.0);
					}
					throw new AdjustException(newPageLocation);
				}
				return new PageLocation(i, Anchor.START,
						x, Anchor.START, y);
			}
			before = end + 1;
		}
		// Reached when there are no pages or the y position lies below every slot.
		return null;
	}

	public double computeVerticalScale(IPagedViewer<?, ?, ?, ?> viewer,
			int index, int pageHeight, double extraScale) {
		IViewerPage<?> page = viewer.getPageAt(index);
		double scale = (pageHeight - (2 * MARGIN))
				/ page.getHeight();
		scale = scale / extraScale;
		scale = scale * page.getDpi();
		return scale;
	}

	public Point computeViewLocation(IPagedViewer<?, ?, ?, ?> viewer,
			PageLocation pageLocation, Dimension layoutSize,
			Dimension viewportSize) {
		int pageIndex = pageLocation.getPageIndex();
		int before = 0;
		for (int i = 0; i < pageIndex; i++) {
			Point2D pageSize = viewer.getPageSize(i);
			int pageHeight = (int) Math.ceil(pageSize.getY()
					+ (2 * MARGIN));
			before += Math.max(viewportSize.height, pageHeight);
		}
		// now, pageIndex points to the correct page
		Point2D pageSize = viewer.getPageSize(pageIndex);
		// END anchors count back from the far edge. Example: vertical END with percentage 0 gives
		// before + height - viewport height, so the viewport's bottom meets the slot's end.
		int width = Math.max(layoutSize.width,
				(int) Math.ceil(pageSize.getX() + (2 * MARGIN)));
		int height = Math.max(viewportSize.height,
				(int) Math.ceil(pageSize.getY() + (2 * MARGIN)));
		int x;
		if (pageLocation.getHorizontalAnchor() == Anchor.START) {
			x = (int) Math.ceil(pageLocation.getHorizontalPercentage()
					* width);
		} else {
			x = layoutSize.width
					- viewportSize.width + 1
					- (int) Math.floor(pageLocation
							.getHorizontalPercentage()
							* width);
		}
		int y;
		if (pageLocation.getVerticalAnchor() == Anchor.START) {
			y = before
					+ (int) Math.ceil(pageLocation.getVerticalPercentage()
							* height);
		} else {
			y = before
					+ height - 1 - viewportSize.height + 1
					- (int) Math.floor(pageLocation.getVerticalPercentage()
							* height);
		}
		return new Point(x, y);
	}

	public void renderVisiblePages(IPagedViewer<?, ?, ?, ?> viewer,
			Dimension layoutSize, Rectangle visibleRect,
			IGraphicsContext igc) {
		int pageCount = viewer.getPageCount();
		int before = 0;
		for (int i = 0; i < pageCount; i++) {
			Point2D pageSize = viewer.getPageSize(i);
			// Slots here use the visible rectangle's height rather than a viewport size.
			int after = Math.max(visibleRect.height, (int) Math.ceil(pageSize
					.getY()
					+ (2 * MARGIN)));
			int end = before + after - 1;
			int bottom = visibleRect.y + visibleRect.height - 1;
			// is the whole page visible?
			if (before <= visibleRect.y && end >= bottom) {
				// The page is centred horizontally and vertically within the visible height, but
				// never placed closer than MARGIN to the slot edge.
				double tx = Math.max(MARGIN,
						(layoutSize.width - pageSize
								.getX()) / 2.0);
				double ty = before
						+ Math.max(MARGIN,
								(visibleRect.height - pageSize.getY()) / 2.0);
				AffineTransform trans = igc.getTransform();
				igc.translate((float) tx, (float) ty);
				// The finally block restores the saved transform even if rendering throws; the
				// return stops after the first page is drawn.
				try {
					viewer.renderPage(i, igc);
					return;
				} finally {
					igc.setTransform(trans);
				}
			}
			before = end + 1;
		}

	}

}
