package de.obvara.pdf.rendering.page;

/**
 * An error while rendering a page; the page is (partly) not drawn.
 */
public class PageRenderingError extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Without a handler, error wraps it as the cause of a PageRenderingException.
	 */
	public PageRenderingError(String message) {
		super(message);
	}

	public PageRenderingError(String message, Throwable cause) {
		super(message, cause);
	}
}
