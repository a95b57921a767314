package de.obvara.pdf.rendering.page;

import java.util.Map;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;

/**
 * Draws one aspect of a page (content, fields, decorations) onto a graphics context whose
 * transformation maps the user space of the page.
 */
public interface IPageRenderer {

	/**
	 * Draw <code>page</code> onto <code>ctx</code>.
	 *
	 * @param options rendering options (see {@link PageRenderingOption}), may be
	 *        <code>null</code>
	 */
	public void renderPage(PDPage page, Map<String, String> options, IGraphicsContext ctx)
			throws PageRenderingException;

}
