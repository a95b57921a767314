package de.obvara.pentablet.wintab;

import de.obvara.wintab.Packet;

import java.awt.geom.AffineTransform;

/**
 * An {@link IWintabRepresentation} that ignores all packets.
 *
 */
public class DefunctRepresentation implements IWintabRepresentation {

	@Override
	public void add(final Packet packet) {
		// do nothing
	}

	@Override
	public double getMaxF() {
		// A maximum pressure of 0; callers that divide by it must guard against zero.
		return 0;
	}

	@Override
	public Object setAttribute(final Object key, final Object value) {
		return null;
	}

	@Override
	public void setTransform(final AffineTransform transform) {
		// this representation does not use a transform
	}

}
