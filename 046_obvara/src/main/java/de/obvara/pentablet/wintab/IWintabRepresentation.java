package de.obvara.pentablet.wintab;

import de.obvara.wintab.Packet;

import java.awt.geom.AffineTransform;

/**
 * A representation receiving wintab packets.
 *
 */
public interface IWintabRepresentation {

	/**
	 * Called whenever a new packet arrives.
	 * 
	 * @param packet
	 */
	public void add(final Packet packet);

	/**
	 * @return maximum value for pressure
	 */
	public double getMaxF();

	/**
	 * Via this mechanism clients can trigger some actions to the representation.
	 * 
	 * @param key
	 * @param value
	 */
	public Object setAttribute(final Object key, final Object value);

	/**
	 * Adjusts the transform from tablet root coordinates to component
	 * coordinates.
	 * 
	 * @param transform
	 *            Transform from tablet root coordinates to component coordinates.
	 */
	public void setTransform(AffineTransform transform);

}
