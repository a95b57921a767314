package de.obvara.document.location;

/**
 * An interface to support a <i>location</i> feature. An ILocation is an
 * abstract way to point to a place in the application. {@link #open()} will
 * navigate to that location.
 */
public interface ILocation {

	/**
	 * Navigates the application to the place this location describes.
	 */
	public void open();
}
