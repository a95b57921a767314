package de.obvara.viewer.model;

import java.awt.geom.Rectangle2D;

/**
 * An interface which can be implemented by view components supporting the
 * scrolling
 * functionality.
 * 
 */
public interface IScrollSupport {

	/**
	 * The current visible rect of the component.
	 * 
	 * @return
	 */
	public Rectangle2D getVisibleRect();

	/**
	 * Scroll the visible rectangle left by one source pixel.
	 */
	public void scrollLeft();

	/**
	 * Scroll the visible rectangle down by (approximately) one line of text.
	 */
	public void scrollLineDown();

	/**
	 * Scroll the visible rectangle up by (approximately) one line of text.
	 */
	public void scrollLineUp();

	/**
	 * Scroll the visible rectangle down by (approximately) a few lines of text.
	 */
	public void scrollPageDown();

	/**
	 * Scroll the visible rectangle up by (approximately) a few lines of text.
	 */
	public void scrollPageUp();

	/**
	 * Scroll the visible rectangle right by one source pixel.
	 */
	public void scrollRight();

	/**
	 * Scroll to the upper left corner of the component.
	 */
	public void scrollToBeginning();

	/**
	 * Scroll to the lower left corner of the component.
	 */
	public void scrollToEnd();

	/**
	 * Move the visible rectangle by the given offsets.
	 * 
	 * @param dx
	 *            The horizontal offset.
	 * @param dy
	 *            The vertical offset.
	 */
	public void scrollVisibleRectBy(float dx, float dy);

	/**
	 * Scroll the visible rect to position and size requested;
	 * 
	 * @param rect
	 */
	public void scrollVisibleRectTo(Rectangle2D rect);

}
