package de.obvara.viewer.pdf.rendering.decoration;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle on a page of a PDF document, given by the page index, the position of its lower
 * left corner and its size (page coordinates, points).
 */
public class PDFRectangleTarget {

	private int pageIndex;

	private Point2D position = new Point2D.Double(0, 0);

	/**
	 * Default size is 100 x 50 at the origin.
	 */
	private Point2D size = new Point2D.Double(100, 50);

	public PDFRectangleTarget() {
		super();
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Returns the stored point itself; changing it moves the target.
	 */
	public Point2D getPosition() {
		return position;
	}

	/**
	 * @return the rectangle in page coordinates
	 */
	public Rectangle2D getRectangle() {
		// A new rectangle on each call; changing it does not change the target, so use
		// setRectangle.
		return new Rectangle2D.Double(position.getX(), position.getY(), size.getX(), size.getY());
	}

	public Point2D getSize() {
		return size;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPosition(Point2D position) {
		this.position = position;
	}

	/**
	 * Set position and size from <code>rect</code>.
	 */
	public void setRectangle(Rectangle2D rect) {
		// The values are copied into new points, so later changes to rect do not affect the
		// target.
		position = new Point2D.Double(rect.getX(), rect.getY());
		size = new Point2D.Double(rect.getWidth(), rect.getHeight());
	}

	public void setSize(Point2D size) {
		this.size = size;
	}

}
