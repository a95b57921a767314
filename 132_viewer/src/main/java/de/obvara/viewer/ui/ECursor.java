package de.obvara.viewer.ui;

import java.awt.Cursor;

/**
 * The mouse cursors a canvas can show.
 */
public enum ECursor {

	DEFAULT_CURSOR(Cursor.DEFAULT_CURSOR),

	CROSSHAIR_CURSOR(Cursor.CROSSHAIR_CURSOR),

	HAND_CURSOR(Cursor.HAND_CURSOR),

	MOVE_CURSOR(Cursor.MOVE_CURSOR),

	TEXT_CURSOR(Cursor.TEXT_CURSOR),

	WAIT_CURSOR(Cursor.WAIT_CURSOR),

	N_RESIZE_CURSOR(Cursor.N_RESIZE_CURSOR),

	S_RESIZE_CURSOR(Cursor.S_RESIZE_CURSOR),

	E_RESIZE_CURSOR(Cursor.E_RESIZE_CURSOR),

	W_RESIZE_CURSOR(Cursor.W_RESIZE_CURSOR),

	NE_RESIZE_CURSOR(Cursor.NE_RESIZE_CURSOR),

	NW_RESIZE_CURSOR(Cursor.NW_RESIZE_CURSOR),

	SE_RESIZE_CURSOR(Cursor.SE_RESIZE_CURSOR),

	SW_RESIZE_CURSOR(Cursor.SW_RESIZE_CURSOR);

	/**
	 * One of the predefined type constants of java.awt.Cursor. ScrolledCanvas passes it to
	 * Cursor.getPredefinedCursor.
	 */
	private final int awtType;

	private ECursor(int awtType) {
		this.awtType = awtType;
	}

	/**
	 * @return the AWT cursor type ({@link Cursor#getPredefinedCursor(int)})
	 */
	public int getAwtType() {
		return awtType;
	}

}
