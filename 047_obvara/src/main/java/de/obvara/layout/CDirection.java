package de.obvara.layout;

/**
 * Direction codes: ascending runs from the minimum towards the maximum coordinate (left to right),
 * descending the other way (right to left).
 */
public final class CDirection {

	public static final int ASCENDING = 0;

	public static final int DESCENDING = 1;

	public static boolean isDescending(int direction) {
		// Only DESCENDING counts; any other value is treated as ascending.
		return direction == DESCENDING;
	}

	private CDirection() {
	}
}
