package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@link Iterator} over the elements of another iterator that
 * {@link #accept(Object)} accepts.
 * 
 * @param <T>
 *            The element type
 */
public abstract class FilterIterator<T> implements Iterator<T> {

	private final Iterator<? extends T> baseIterator;

	/**
	 * Holds an accepted element read ahead from the base iterator. The flag below tracks whether
	 * it is pending, since an accepted element may itself be null.
	 */
	private T next;

	private boolean nextValid = false;

	public FilterIterator(Iterator<? extends T> baseIterator) {
		super();
		this.baseIterator = baseIterator;
	}

	/**
	 * true if {@code object} is an element of this iterator.
	 * 
	 * @param object
	 * @return true if {@code object} is accepted
	 */
	protected abstract boolean accept(T object);

	protected Iterator<? extends T> getBaseIterator() {
		return baseIterator;
	}

	@Override
	public boolean hasNext() {
		// Reads ahead until an element is accepted. Repeated calls consume nothing more while one
		// is pending.
		while (!nextValid) {
			if (baseIterator == null || !baseIterator.hasNext()) {
				return false;
			}
			T candidate = baseIterator.next();
			if (accept(candidate)) {
				next = candidate;
				nextValid = true;
			}
		}
		return true;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		nextValid = false;
		T result = next;
		// Drops the reference so this iterator does not keep the returned element alive.
		next = null;
		return result;
	}

	@Override
	public void remove() {
		// Refused because hasNext may already have moved the base iterator past the returned
		// element.
		throw new UnsupportedOperationException();
	}
}
