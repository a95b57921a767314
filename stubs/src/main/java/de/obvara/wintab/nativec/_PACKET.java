// Stand-in for the native Wintab binding (Windows tablet API, wintab32.dll); no tablet driver exists here, so every query fails as on a machine without tablets.
package de.obvara.wintab.nativec;

/**
 * The Wintab PACKET structure with all packet data items.
 */
public class _PACKET {

	private int cursor;

	private int normalPressure;

	private final _ORIENTATION orientation = new _ORIENTATION();

	private int status;

	private int time;

	private int x;

	private int y;

	private int z;

	public _PACKET() {
		super();
	}

	public int getCursor() {
		return cursor;
	}

	public int getNormalPressure() {
		return normalPressure;
	}

	public _ORIENTATION getOrientation() {
		return orientation;
	}

	public int getStatus() {
		return status;
	}

	public int getTime() {
		return time;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}
}
