package de.obvara.viewer.model;

import de.obvara.tools.attribute.Attribute;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * An interface for components which support management of a linear
 * transformation and associated values.
 * 
 */
public interface ITransformationSupport {

	/**
	 * Shared attribute key for the transform.
	 */
	public static final Attribute ATTR_TRANSFORM = new Attribute("transform");

	/**
	 * @return The scale value associated with
	 *         {@link ITransformationSupport#getTransform()}.
	 */
	public double getScale();

	/**
	 * 
	 * @return The transformation which is applied to the document/page contents
	 *         before display
	 */
	public AffineTransform getTransform();

	/**
	 * @return The zoom type associated with
	 *         {@link ITransformationSupport#getTransform()}.
	 */
	public EnumZoom getZoom();

	/**
	 * Update the current transformation matrix with scale.
	 * 
	 * @param scale
	 *            The new value for scale to be used.
	 */
	public void setScale(double scale);

	/**
	 * Set the zoom such that the rect becomes visible exactly. <br>
	 * The transformation matrix is computed for the zoom area.
	 * 
	 * @param rect
	 */
	public void setScaleFitRect(Rectangle2D rect);

	/**
	 * Update the current transformation matrix with zoom.
	 * 
	 * @param zoom
	 *            The new value for zoom to be used on the current view.
	 */
	public void setZoom(EnumZoom zoom);

}
