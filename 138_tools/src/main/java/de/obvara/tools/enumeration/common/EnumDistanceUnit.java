package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Units of length, with conversion between them (1 inch = 72 points = 25.4
 * mm).
 */
public class EnumDistanceUnit extends EnumItem {

	public static final EnumMeta<EnumDistanceUnit> META = getMeta(EnumDistanceUnit.class);

	public static final EnumDistanceUnit POINT = new EnumDistanceUnit("pt", 1.0); //$NON-NLS-1$

	public static final EnumDistanceUnit MILLIMETER = new EnumDistanceUnit("mm", 72.0 / 25.4); //$NON-NLS-1$

	public static final EnumDistanceUnit CENTIMETER = new EnumDistanceUnit("cm", 72.0 / 2.54); //$NON-NLS-1$

	public static final EnumDistanceUnit INCH = new EnumDistanceUnit("in", 72.0); //$NON-NLS-1$

	/**
	 * This is the size of one unit in points; POINT is 1.
	 */
	private final double points;

	protected EnumDistanceUnit(String id, double points) {
		super(id);
		this.points = points;
	}

	/**
	 * Convert <code>value</code> in this unit to <code>unit</code>.
	 * 
	 * @return the value in <code>unit</code>
	 */
	public double convertTo(EnumDistanceUnit unit, double value) {
		// Example: 10 mm to pt gives 10 * (72 / 25.4) / 1 ≈ 28.35. 1 in to cm gives 72 / (72 /
		// 2.54) = 2.54.
		return value * points / unit.points;
	}
}
