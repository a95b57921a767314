package de.obvara.pdf.rendering.page;

/**
 * A problem while rendering a page that leaves the page drawn (maybe not exactly).
 */
public class PageRenderingWarning extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the handler's warning method; without a handler it is dropped.
	 */
	public PageRenderingWarning(String message) {
		super(message);
	}

	public PageRenderingWarning(String message, Throwable cause) {
		super(message, cause);
	}
}
