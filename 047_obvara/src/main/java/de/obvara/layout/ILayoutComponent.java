package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A rectangle that a layouter can place: position as minimum corner (y grows upwards), size, and
 * a vertical split for content that runs over the end of an area.
 */
public interface ILayoutComponent {

	Object accept(ILayoutVisitor visitor);

	Rectangle2D getBoundingBox();

	float getHeight();

	float getMaxX();

	float getMaxY();

	float getMinX();

	float getMinY();

	float getWidth();

	/**
	 * A forced component is placed even where it does not fit.
	 */
	boolean isForced();

	/**
	 * Moves by a delta, while moveTo sets the minimum corner.
	 */
	void move(float dx, float dy);

	/**
	 * x and y are the minimum corner, which is the bottom left since y grows upwards.
	 */
	void moveTo(float x, float y);

	/**
	 * Forgets what an earlier layout run left in the component.
	 */
	void resetLayout();

	/**
	 * Splits at dy from the bottom, or from the top when top is set; null when the component can
	 * not be split, else the two halves.
	 */
	List splitVertical(float dy, boolean top);

	/**
	 * Shrinks the bounds to the content that has to be kept.
	 */
	void trim();
}
