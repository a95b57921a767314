package de.obvara.viewer.rendering;

import de.obvara.viewer.ui.IScrolledCanvas;

/**
 * An object (such as a paged viewer) that draws itself on an {@link IScrolledCanvas} it is
 * installed to.
 */
public interface ICanvasSupport {

	/**
	 * The canvas the receiver is installed into.
	 */
	public IScrolledCanvas getCanvas();

	/**
	 * Install the receiver into <code>canvas</code>.
	 */
	public void setCanvas(IScrolledCanvas canvas);

}
