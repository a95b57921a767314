package de.obvara.layout;

/**
 * What a layouter does at the border of its box: FIX keeps the box and reports what does not fit,
 * GROW widens the box so everything fits.
 */
public final class CBorderPolicy {

	/**
	 * FIX is the default of the Aligner and of TextLayouter.
	 */
	public static final int FIX = 0;

	public static final int GROW = 1;

	private CBorderPolicy() {
	}
}
