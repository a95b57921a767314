package de.obvara.pdf.rendering.page;

/**
 * Receives the problems found while rendering a page; it may stop the rendering by throwing.
 */
public interface IPageRenderingExceptionHandler {

	/**
	 * Returning normally lets rendering go on; throwing stops it.
	 */
	public void error(PageRenderingError error) throws PageRenderingException;

	public void warning(PageRenderingWarning warning) throws PageRenderingException;

}
