package de.obvara.viewer.pdf.rendering.decoration;

import de.obvara.viewer.ui.ECursor;

import java.awt.Point;

/**
 * A part of a decoration the user can grab with the mouse (the body or a handle); points are in
 * page coordinates.
 */
public interface IShapeHotspot {

	/**
	 * @return <code>true</code> if <code>point</code> lies on the hotspot
	 */
	public boolean contains(Point point);

	/**
	 * @return the cursor shown over the hotspot
	 */
	public ECursor getCursor();

	/**
	 * Change the target as dragging the hotspot to <code>point</code> does.
	 */
	public void updateTarget(Point point);

}
