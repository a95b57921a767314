package de.obvara.pdf.rendering.page;

/**
 * Rendering a page failed.
 */
public class PageRenderingException extends Exception {

	private static final long serialVersionUID = 1L;

	public PageRenderingException(String message) {
		super(message);
	}

	public PageRenderingException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes cause.toString(), as Exception(Throwable) sets it.
	 */
	public PageRenderingException(Throwable cause) {
		super(cause);
	}
}
