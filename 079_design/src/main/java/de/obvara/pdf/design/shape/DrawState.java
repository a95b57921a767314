package de.obvara.pdf.design.shape;

import java.awt.geom.Point2D;

/**
 * A transient state object used for processing shapes.
 * 
 */
public class DrawState {
	/**
	 * Filled in drawPrepare and read in drawContent within a single draw; it is not kept between
	 * draws.
	 */
	private Object content;

	private Point2D size;

	/**
	 * The object containing the rendered content to be positioned in the content
	 * creator.
	 * 
	 * @return Returns the content.
	 */
	public Object getContent() {
		return content;
	}

	/**
	 * The calculated content size for rendering the component.
	 * 
	 * @return Returns the size.
	 */
	public Point2D getSize() {
		return size;
	}

	/**
	 * 
	 * @param content
	 *            The content to set.
	 */
	public void setContent(Object content) {
		this.content = content;
	}

	/**
	 * @param size
	 *            The size to set.
	 */
	public void setSize(Point2D size) {
		this.size = size;
	}

}
