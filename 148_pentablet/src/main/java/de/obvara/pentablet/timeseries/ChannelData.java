package de.obvara.pentablet.timeseries;

import java.math.BigDecimal;

import javax.measure.Unit;

/**
 * The declaration of a channel of a {@link Representation}: its type, the declared value range,
 * the resolution (values per unit) and the unit. Two declarations are equal when they are for the
 * same channel type.
 *
 * @param <Q>
 *            the quantity the channel measures
 */
public class ChannelData<Q> {

	/**
	 * Integer.MIN_VALUE and Integer.MAX_VALUE mean the bound is not declared.
	 */
	private final int max;

	private final int min;

	private final BigDecimal resolution;

	private final ChannelType<Q> type;

	private final Unit<?> unit;

	/**
	 * A channel without declared range, resolution or unit.
	 */
	public ChannelData(ChannelType<Q> type) {
		// The open range shows in toString as "X[-2147483648..2147483647]".
		this(type, Integer.MIN_VALUE, Integer.MAX_VALUE, null, null);
	}

	public ChannelData(ChannelType<Q> type, int min, int max, BigDecimal resolution, Unit<?> unit) {
		this.type = type;
		this.min = min;
		this.max = max;
		this.resolution = resolution;
		this.unit = unit;
	}

	/**
	 * Equality and hash use only the type, so a set of declarations holds at most one per channel
	 * type and the range, resolution and unit do not count.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ChannelData)) {
			return false;
		}
		// ChannelType does not override equals, so this compares type instances by identity.
		return type.equals(((ChannelData<?>) obj).type);
	}

	/**
	 * The declared maximum value; Integer.MAX_VALUE when none is declared.
	 */
	public int getMax() {
		return max;
	}

	/**
	 * The declared minimum value; Integer.MIN_VALUE when none is declared.
	 */
	public int getMin() {
		return min;
	}

	/**
	 * Values per unit, or null.
	 */
	public BigDecimal getResolution() {
		return resolution;
	}

	public ChannelType<Q> getType() {
		return type;
	}

	/**
	 * The unit of the values, or null.
	 */
	public Unit<?> getUnit() {
		return unit;
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return type.getName() + "[" + min + ".." + max + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
