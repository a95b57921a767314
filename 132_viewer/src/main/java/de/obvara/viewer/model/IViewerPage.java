package de.obvara.viewer.model;

import de.obvara.cwt.environment.IGraphicsContext;

import java.awt.geom.AffineTransform;

/**
 * This interface must be implemented to make a page of a specific file type
 * available to the {@link IPagedViewer} component.
 * 
 * A viewer typically has its own implementation for displaying this.
 * 
 * @param <PI>
 *            The type of the implementation specific page object.
 * 
 */
public interface IViewerPage<PI> {
	/**
	 * @return The resolution of the page in "dpi" (dots per inch);
	 */
	public double getDpi();

	/**
	 * @return The height of the page in default user space coordinate units -
	 *         typically in "pt"s (1 user unit = 1/72 inch).
	 */
	public double getHeight();

	/**
	 * @return The implementation specific page object.
	 */
	public PI getImpl();

	/**
	 * @return The index of the page to be displayed in 0 banded indices.
	 */
	public int getIndex();

	/**
	 * @return The transformation which is applied to the page contents before
	 *         display.
	 */
	public AffineTransform getTransform();

	/**
	 * @return The {@link IPagedViewer} implementation associated wit this page.
	 */
	public IPagedViewer<?, ?, ?, ?> getViewer();

	/**
	 * @return The width of the page in default user space coordinate units -
	 *         typically in "pt"s (1 user unit = 1/72 inch).
	 */
	public double getWidth();

	/**
	 * @return <code>true</code> if the page is a valid page and can be worked
	 *         with.
	 */
	public boolean isValid();

	/**
	 * Paint the contents of a page into the graphics context to represent a
	 * fast preview. <br>
	 * Fidelity is no so much concern here.
	 * 
	 * @param context
	 *            The target graphics context
	 */
	public void paintFast(IGraphicsContext context);

	/**
	 * Paint the contents of a page into the graphics context to represent a
	 * final slow full quality representation. <br>
	 * Quality is of more concern here.
	 * 
	 * @param context
	 *            The target graphics context
	 */
	public void paintSlow(IGraphicsContext context);

	/**
	 * Render the contents of a page into the graphics context
	 * 
	 * @param context
	 *            The target graphics context
	 */
	public void render(IGraphicsContext context);

}
