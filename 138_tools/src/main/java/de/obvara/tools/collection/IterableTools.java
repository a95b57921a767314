package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * Helpers for {@link Iterable}.
 */
public class IterableTools {

	/**
	 * An {@link Iterable} for the remaining elements of {@code iterator}, so
	 * that it can be used in a for-each loop. It can be iterated once.
	 * 
	 * @param iterator
	 * @return An {@link Iterable}
	 */
	public static <T> Iterable<T> in(final Iterator<T> iterator) {
		// Every call returns the same iterator, so a second loop sees only what the first one
		// left.
		return () -> iterator;
	}

	private IterableTools() {
		super();
	}
}
