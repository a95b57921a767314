/*
 * Holds a width and height in a chosen distance unit, defaulting to 200 by 200 points, and
 * converts either side to points on request. The state moves to and from an IPreferences node
 * through preferencesStore and preferencesRestore, which both use the three key constants below.
 */
package com.rentatix.security.method.pdf.signing.ui;

import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.preferences.IPreferences;

class FixedSizeRect {
	public static final String PREF_POSITION_FIXED_SIZE_WIDTH = "signature_position_fixed_width";

	public static final String PREF_POSITION_FIXED_SIZE_HEIGHT = "signature_position_fixed_height";

	public static final String PREF_POSITION_FIXED_SIZE_UNIT = "signature_position_fixed_unit";

	private double width = 200;
	private double height = 200;
	private EnumDistanceUnit unit = EnumDistanceUnit.POINT;

	public FixedSizeRect() {
	}

	public double getHeight() {
		return this.height;
	}

	/**
	 * Converts from the current unit to points; with the default POINT unit a height of 200 comes
	 * back as 200.
	 */
	public double getHeightAsPoint() {
		return getUnit().convertTo(EnumDistanceUnit.POINT, getHeight());
	}

	public EnumDistanceUnit getUnit() {
		return this.unit;
	}

	public double getWidth() {
		return this.width;
	}

	public double getWidthAsPoint() {
		return getUnit().convertTo(EnumDistanceUnit.POINT, getWidth());
	}

	/**
	 * Each stored value falls back to the current field value when its key is absent, so restoring
	 * from a node without these keys keeps the defaults. The unit is read as an id and resolved
	 * through EnumDistanceUnit.META.
	 */
	protected void preferencesRestore(final IPreferences prefs) {
		this.width = prefs.getDouble(PREF_POSITION_FIXED_SIZE_WIDTH, this.width);
		this.height = prefs.getDouble(PREF_POSITION_FIXED_SIZE_HEIGHT, this.height);
		String idUnit = prefs.get(PREF_POSITION_FIXED_SIZE_UNIT, getUnit().getId());
		this.unit = EnumDistanceUnit.META.getItem(idUnit);
	}

	protected void preferencesStore(final IPreferences prefs) {
		prefs.put(PREF_POSITION_FIXED_SIZE_WIDTH, this.width);
		prefs.put(PREF_POSITION_FIXED_SIZE_HEIGHT, this.height);
		prefs.put(PREF_POSITION_FIXED_SIZE_UNIT, unit.getId());
	}

	public void setHeight(final double height) {
		this.height = height;
	}

	public void setUnit(final EnumDistanceUnit unit) {
		this.unit = unit;
	}

	public void setWidth(final double width) {
		this.width = width;
	}
}
