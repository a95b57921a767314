/*
 * Holds a place in a context (a page, a rectangle and a scale) and reopens it by passing itself
 * back to the ILocationSupport given at construction.
 */
package de.obvara.document.location;

import java.awt.geom.Rectangle2D;

public abstract class Location<T> implements ILocation {

	private ILocationSupport locationSupport;

	private Rectangle2D rect;

	private double scale;

	protected T page;

	public Location(ILocationSupport locationSupport) {
		super();
		this.locationSupport = locationSupport;
	}

	public String getLabel() {
		return "";
	}

	@SuppressWarnings("unchecked")
	public T getPage() {
		return page;
	}

	public Rectangle2D getRect() {
		return rect;
	}

	public double getScale() {
		return scale;
	}

	/*
	 * @see de.obvara.document.location.ILocation#open()
	 */
	public void open() {
		// Navigation is left entirely to the support; the location only carries its data.
		locationSupport.openLocation(this);
	}

	public void setPage(T page) {
		this.page = page;
	}

	public void setRect(Rectangle2D rect) {
		this.rect = rect;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

}
