/*
 * Wraps a native axis record and converts its packed resolution into a BigDecimal.
 */
package de.obvara.wintab;

import de.obvara.nativec.PseudoObject;
import de.obvara.wintab.nativec._AXIS;

import java.math.BigDecimal;

public class Axis extends PseudoObject<_AXIS> {

	public Axis(_AXIS nativeObject) {
		super(nativeObject);
	}

	public long getMax() {
		return getNativeObject().getMax();
	}

	public long getMin() {
		return getNativeObject().getMin();
	}

	public BigDecimal getResolution() {
		int res = getNativeObject().getResolution();
		// High 16 bits become the integer part and low 16 bits the digits after the point, so
		// 0x00030005 gives 3.5.
		String s = (res >> 16) + "." + (res & 0xffff);
		return new BigDecimal(s);
	}

	public int getUnits() {
		return getNativeObject().getUnits();
	}

}
