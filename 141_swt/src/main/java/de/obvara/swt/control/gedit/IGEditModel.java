package de.obvara.swt.control.gedit;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * The model edited in a {@link GEditControl}: an area in model coordinates shown with a
 * transformation to device coordinates.
 */
public interface IGEditModel {

	/**
	 * The attribute of the change event a model sends when its transform changed.
	 */
	public static final Attribute ATTR_EDGETMODELTRANSFORM = new Attribute(
			"edgetModelTransform");

	/**
	 * @return the area of the model (for example the current page box)
	 */
	public Rectangle2D getModelRect();

	/**
	 * @return the unit of the model coordinates
	 */
	public EnumDistanceUnit getModelUnit();

	/**
	 * @return the transformation from model to device coordinates
	 */
	public AffineTransform getTransform();

}
