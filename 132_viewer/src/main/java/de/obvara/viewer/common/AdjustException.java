package de.obvara.viewer.common;

/**
 * A mismatch between the view size and view location occured.
 * <p>
 */
public class AdjustException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carried to the caller so it can reposition the view to this location instead of using the
	 * mismatched one.
	 */
	private final PageLocation pageLocation;

	/**
	 * @param pageLocation
	 *            the page location to position the view to while adjust
	 */
	AdjustException(PageLocation pageLocation) {
		super();
		this.pageLocation = pageLocation;
	}

	/**
	 * @return the calculated page location
	 */
	public PageLocation getPageLocation() {
		return pageLocation;
	}

}
