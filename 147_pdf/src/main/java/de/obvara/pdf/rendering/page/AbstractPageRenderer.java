package de.obvara.pdf.rendering.page;

/**
 * A base for page renderers, with an optional handler for problems while rendering.
 */
public abstract class AbstractPageRenderer implements IPageRenderer {

	private IPageRenderingExceptionHandler exceptionHandler;

	protected AbstractPageRenderer() {
		super();
	}

	/**
	 * Report <code>error</code> to the exception handler.
	 *
	 * @throws PageRenderingException if there is no handler or the handler says so
	 */
	protected void error(PageRenderingError error) throws PageRenderingException {
		// Without a handler every error aborts rendering; with one, the handler decides by
		// throwing or returning.
		if (exceptionHandler == null) {
			throw new PageRenderingException(error.getLocalizedMessage(), error);
		}
		exceptionHandler.error(error);
	}

	public IPageRenderingExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public void setExceptionHandler(IPageRenderingExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	/**
	 * Report <code>warning</code> to the exception handler (ignored without one).
	 */
	protected void warning(PageRenderingWarning warning) throws PageRenderingException {
		// Without a handler warnings never abort; a handler may still throw to stop rendering.
		if (exceptionHandler != null) {
			exceptionHandler.warning(warning);
		}
	}
}
