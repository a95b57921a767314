/*
 * Contract for renderers that produce image bytes for one page and fill a parameters response.
 */
package de.obvara.document.renderer;

import de.obvara.cloudsuite.gears.core.service.viewer.impl.ResponseGetParameters;
import de.obvara.document.aspect.type.rendering.RenderingParameters;

public interface IRenderer {

	public byte[] createImage(int pageNumber, RenderingParameters parameters);

	public void getParameters(ResponseGetParameters response);

}
