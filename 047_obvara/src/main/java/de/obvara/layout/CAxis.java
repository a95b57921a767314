package de.obvara.layout;

/**
 * Axis codes of the layouters: X is the horizontal and Y the vertical axis.
 */
public final class CAxis {

	public static final int X = 0;

	public static final int Y = 1;

	/**
	 * Aliases of X and Y, so either name compares equal.
	 */
	public static final int HORIZONTAL = X;

	public static final int VERTICAL = Y;

	private CAxis() {
	}
}
