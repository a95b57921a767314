// Stand-in for the native Wintab binding (Windows tablet API, wintab32.dll); no tablet driver exists here, so every query fails as on a machine without tablets.
package de.obvara.wintab.nativec;

/**
 * The Wintab ORIENTATION structure of a packet.
 */
public class _ORIENTATION {

	private int altitude;

	private int azimuth;

	private int twist;

	public _ORIENTATION() {
		super();
	}

	public int getAltitude() {
		return altitude;
	}

	public int getAzimuth() {
		return azimuth;
	}

	public int getTwist() {
		return twist;
	}
}
