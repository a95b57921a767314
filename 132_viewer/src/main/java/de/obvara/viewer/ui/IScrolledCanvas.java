package de.obvara.viewer.ui;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.INotificationSupport;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A scrollable drawing area: a panel of some size of which the view rectangle is visible. It
 * reports {@link RenderEvent}s to paint, a {@link ViewLocationEvent} (attribute
 * {@link #ATTR_VIEWLOCATION}) when the view is scrolled, an attribute change
 * {@link #ATTR_VIEWSIZE} when the visible size changes, and mouse events.
 */
public interface IScrolledCanvas extends INotificationSupport {

	/**
	 * The attribute of ViewLocationEvent; its old and new values are Points in panel coordinates.
	 */
	public static final Attribute ATTR_VIEWLOCATION = new Attribute("viewLocation");

	/**
	 * The old and new values are Dimensions of the visible extent.
	 */
	public static final Attribute ATTR_VIEWSIZE = new Attribute("viewSize");

	/**
	 * @return the resolution of the canvas in dots per inch
	 */
	public double getDpi();

	/**
	 * @return the size of the whole (scrolled) panel
	 */
	public Dimension getPanelSize();

	/**
	 * @return the visible part of the panel, in panel coordinates
	 */
	public Rectangle getViewRect();

	/**
	 * Paint the canvas again.
	 */
	public void redraw();

	public void setCursor(ECursor cursor);

	/**
	 * Use setPanelSizeAndViewLocation when the view location must fit the new size.
	 */
	public void setPanelSize(Dimension size);

	/**
	 * Resize the panel and scroll to <code>location</code> in one step, so that the location is
	 * valid for the new size.
	 */
	public void setPanelSizeAndViewLocation(Dimension size, Point location);

	/**
	 * Scroll the view to <code>location</code> (upper left corner, panel coordinates).
	 */
	public void setViewLocation(Point location);

}
