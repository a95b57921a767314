// Stand-in for the native Wintab binding (Windows tablet API, wintab32.dll); no tablet driver exists here, so every query fails as on a machine without tablets.
package de.obvara.wintab.nativec;

import de.obvara.nativec.NativeStructMeta;

/**
 * The Wintab AXIS structure: range, unit and resolution (fixed point 16.16) of a tablet axis.
 */
public class _AXIS {

	public static final NativeStructMeta<_AXIS> META = new NativeStructMeta<>(16, _AXIS::new);

	private int max;

	private int min;

	private int resolution;

	private int units;

	public _AXIS() {
		super();
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public int getResolution() {
		return resolution;
	}

	public int getUnits() {
		return units;
	}
}
