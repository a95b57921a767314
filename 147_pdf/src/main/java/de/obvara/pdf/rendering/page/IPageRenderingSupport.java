package de.obvara.pdf.rendering.page;

/**
 * An object rendering pages with a changeable list of {@link IPageRenderer}s (such as a
 * viewer).
 */
public interface IPageRenderingSupport {

	/**
	 * Each renderer added here draws one aspect of every page rendered.
	 */
	public void addPageRenderer(IPageRenderer pageRenderer);

	public void removePageRenderer(IPageRenderer pageRenderer);

}
