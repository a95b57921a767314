package de.obvara.viewer.ui;

import de.obvara.tools.event.AttributeChangedEvent;

import java.awt.Point;

/**
 * The view of an {@link IScrolledCanvas} was scrolled from the old to the new location.
 */
public class ViewLocationEvent extends AttributeChangedEvent<Object, Point> {

	private static final long serialVersionUID = 1L;

	public ViewLocationEvent(Object source, Point oldLocation, Point newLocation) {
		super(source, IScrolledCanvas.ATTR_VIEWLOCATION, oldLocation, newLocation);
	}

	public Point getNewLocation() {
		return getNewValue();
	}

	public Point getOldLocation() {
		return getOldValue();
	}

	/**
	 * @return <code>true</code> if the view moved downwards
	 */
	public boolean isDown() {
		Point oldLocation = getOldLocation();
		// The first event, which has no old location, gives false, and so does a purely horizontal
		// scroll.
		return oldLocation != null && getNewLocation().y > oldLocation.y;
	}

}
