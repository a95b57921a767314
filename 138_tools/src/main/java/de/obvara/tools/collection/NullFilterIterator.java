package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * A {@link FilterIterator} that skips null elements.
 * 
 * @param <T>
 *            The element type
 */
public class NullFilterIterator<T> extends FilterIterator<T> {

	public NullFilterIterator(Iterator<? extends T> baseIterator) {
		super(baseIterator);
	}

	@Override
	protected boolean accept(T object) {
		// Drops null elements only; all others pass in base order.
		return object != null;
	}
}
