package de.obvara.pentablet.timeseries;

import javax.measure.quantity.Angle;
import javax.measure.quantity.Force;
import javax.measure.quantity.Length;
import javax.measure.quantity.Time;

/**
 * The kind of a channel of pen samples: position X, Y, Z, pressure F, time T and the orientation
 * channels azimuth A, elevation (altitude) E and rotation (twist) R.
 *
 * @param <Q>
 *            the quantity the channel measures
 */
public class ChannelType<Q> {

	/**
	 * ChannelType keeps Object identity, so each constant is its own channel. A second instance
	 * with the same name is a different channel.
	 */
	public static final OrientationChannel A = new OrientationChannel("A"); //$NON-NLS-1$

	public static final OrientationChannel E = new OrientationChannel("E"); //$NON-NLS-1$

	public static final ChannelType<Force> F = new ChannelType<>("F"); //$NON-NLS-1$

	public static final OrientationChannel R = new OrientationChannel("R"); //$NON-NLS-1$

	public static final ChannelType<Time> T = new ChannelType<>("T"); //$NON-NLS-1$

	public static final ChannelType<Length> X = new ChannelType<>("X"); //$NON-NLS-1$

	public static final ChannelType<Length> Y = new ChannelType<>("Y"); //$NON-NLS-1$

	public static final ChannelType<Length> Z = new ChannelType<>("Z"); //$NON-NLS-1$

	private final String name;

	/**
	 * Protected, so new channel kinds come only from subclasses such as OrientationChannel.
	 */
	protected ChannelType(String name) {
		this.name = name;
	}

	/**
	 * The short name of the channel, e.g. "X".
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
