package de.obvara.layout;

/**
 * Alignment codes. Coordinates grow upwards (PDF user space), so TOP is the maximum and BOTTOM
 * the minimum y edge. UNDEFINED means "not set, take the inherited value".
 */
public final class CAlignment {

	/**
	 * -1 differs from every real code.
	 */
	public static final int UNDEFINED = -1;

	public static final int LEFT = 0;

	public static final int CENTER = 1;

	public static final int RIGHT = 2;

	public static final int JUSTIFY = 3;

	public static final int TOP = 4;

	public static final int BOTTOM = 5;

	private CAlignment() {
	}
}
