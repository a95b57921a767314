package de.obvara.viewer.rendering;

import de.obvara.tools.event.INotificationSupport;

import java.awt.Rectangle;

/**
 * A drawing area showing a rectangle of a model.
 */
public interface ICanvas extends INotificationSupport {

	/**
	 * @return the part of the model shown
	 */
	public Rectangle getModelRect();

	/**
	 * Set the part of the model the canvas shows.
	 */
	public void setModelRect(Rectangle modelRect);

}
