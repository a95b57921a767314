package de.obvara.viewer.model;

/**
 * A convenience class for adapting a {@link IPageListener}.
 * 
 */
public abstract class PageListenerAdapter implements IPageListener {

	/**
	 * All methods do nothing, so subclasses override only the callbacks they need.
	 */
	public void pageClose(PageEvent event) {
		// empty
	}

	public void pageInvisible(PageEvent event) {
		// empty
	}

	public void pageOpen(PageEvent event) {
		// empty
	}

	public void pageSelected(PageEvent event) {
		// empty
	}

	public void pageVisible(PageEvent event) {
		// empty
	}

}
