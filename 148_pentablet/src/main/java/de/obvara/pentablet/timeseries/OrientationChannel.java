package de.obvara.pentablet.timeseries;

import javax.measure.Unit;
import javax.measure.quantity.Angle;

import tec.units.ri.unit.Units;

/**
 * A channel type for the orientation of the pen (azimuth, elevation, rotation), measured as an
 * angle.
 */
public class OrientationChannel extends ChannelType<Angle> {

	/**
	 * One degree, 1/360 of a full circle.
	 */
	public static final Unit<Angle> DEGREE = Units.RADIAN.multiply(Math.PI / 180d);

	protected OrientationChannel(String name) {
		super(name);
	}
}
