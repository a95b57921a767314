/*
 * Wraps one fetched native packet together with the context it came from, exposing position,
 * pressure, time, status and orientation.
 */
package de.obvara.wintab;

import de.obvara.nativec.PseudoObject;
import de.obvara.wintab.nativec._PACKET;

public class Packet extends PseudoObject<_PACKET> {

	private Context context;

	private Cursor cursor;

	public Packet(_PACKET packet, Context context) {
		super(packet);
		this.context = context;
		// Resolves the native cursor number to the shared Cursor, creating it the first time that
		// number appears.
		this.cursor = Cursor.get(packet.getCursor());
	}

	public Context getContext() {
		return context;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public int getNormalPressure() {
		return getNativeObject().getNormalPressure();
	}

	public Orientation getOrientation() {
		// Each call creates a new wrapper.
		return new Orientation(getNativeObject().getOrientation());
	}

	public int getStatus() {
		return getNativeObject().getStatus();
	}

	public int getTime() {
		return getNativeObject().getTime();
	}

	public long getX() {
		return getNativeObject().getX();
	}

	public long getY() {
		return getNativeObject().getY();
	}

	public long getZ() {
		return getNativeObject().getZ();
	}

}
