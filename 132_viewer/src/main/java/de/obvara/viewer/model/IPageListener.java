package de.obvara.viewer.model;

/**
 * A listener interface for document viewer events.
 * 
 */
public interface IPageListener {
	/**
	 * Called before the page is closed.
	 * 
	 * @param event
	 */
	public void pageClose(PageEvent event);

	/**
	 * Called when the page disappeared from screen.
	 * 
	 * @param event
	 */
	public void pageInvisible(PageEvent event);

	/**
	 * Called when the page was loaded and initialized.
	 * 
	 * @param event
	 */
	public void pageOpen(PageEvent event);

	/**
	 * Called when the page was selected.
	 * 
	 * @param event
	 */
	public void pageSelected(PageEvent event);

	/**
	 * Called when the page became visible on screen.
	 * 
	 * @param event
	 */
	public void pageVisible(PageEvent event);
}
