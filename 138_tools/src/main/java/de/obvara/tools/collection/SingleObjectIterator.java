package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@link Iterator} that returns exactly one object.
 * 
 * @param <T>
 *            The element type
 */
public class SingleObjectIterator<T> implements Iterator<T> {

	private T object;

	private boolean done = false;

	public SingleObjectIterator(T object) {
		super();
		this.object = object;
	}

	@Override
	public boolean hasNext() {
		// Exactly one element, even when the object is null.
		return !done;
	}

	@Override
	public T next() {
		if (done) {
			throw new NoSuchElementException();
		}
		done = true;
		T result = object;
		// Releases the reference once it has been handed out.
		object = null;
		return result;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
