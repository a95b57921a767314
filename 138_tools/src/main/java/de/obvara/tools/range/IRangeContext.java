package de.obvara.tools.range;

/**
 * The bounds of a range of indexes (e.g. of the pages of a document) and the current index, for
 * resolving range expressions such as "first", "last" or "current".
 */
public interface IRangeContext {

	/**
	 * The current index.
	 */
	public int getCurrent();

	/**
	 * The highest index (or the count, as the context defines).
	 */
	public int getMax();

	/**
	 * The lowest index.
	 */
	public int getMin();
}
