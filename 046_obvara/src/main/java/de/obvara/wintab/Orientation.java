/*
 * Read-only view of a packet's native orientation record, exposing altitude, azimuth and twist as
 * ints.
 */
package de.obvara.wintab;

import de.obvara.nativec.PseudoObject;
import de.obvara.wintab.nativec._ORIENTATION;

public class Orientation extends PseudoObject<_ORIENTATION> {

	public Orientation(_ORIENTATION nativeObject) {
		super(nativeObject);
	}

	public int getAltitude() {
		return getNativeObject().getAltitude();
	}

	public int getAzimuth() {
		return getNativeObject().getAzimuth();
	}

	public int getTwist() {
		return getNativeObject().getTwist();
	}

}
