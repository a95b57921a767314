package de.obvara.tools.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@link Iterator} over the elements of several iterators, one after the
 * other.
 * 
 * @param <T>
 *            The element type
 */
public class NestedIterator<T> implements Iterator<T> {

	private final Iterator<? extends Iterator<? extends T>> iterators;

	private Iterator<? extends T> current;

	public NestedIterator(Collection<? extends Iterator<? extends T>> iterators) {
		this(iterators.iterator());
	}

	public NestedIterator(Iterator<? extends Iterator<? extends T>> iterators) {
		super();
		this.iterators = iterators;
	}

	@Override
	public boolean hasNext() {
		// Skips empty or exhausted inner iterators, and null ones too, since a null current simply
		// loops again.
		while (current == null || !current.hasNext()) {
			if (!iterators.hasNext()) {
				return false;
			}
			current = iterators.next();
		}
		return true;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return current.next();
	}

	@Override
	public void remove() {
		// Before the first hasNext or next there is no inner iterator to remove from.
		if (current == null) {
			throw new IllegalStateException();
		}
		current.remove();
	}
}
