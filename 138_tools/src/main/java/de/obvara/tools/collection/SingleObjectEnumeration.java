package de.obvara.tools.collection;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An {@link Enumeration} that returns exactly one object.
 * 
 * @param <T>
 *            The element type
 */
public class SingleObjectEnumeration<T> implements Enumeration<T> {

	private T object;

	private boolean done = false;

	public SingleObjectEnumeration(T object) {
		super();
		this.object = object;
	}

	@Override
	public boolean hasMoreElements() {
		// Exactly one element, even when the object is null.
		return !done;
	}

	@Override
	public T nextElement() {
		if (done) {
			throw new NoSuchElementException();
		}
		done = true;
		T result = object;
		// Releases the reference once it has been handed out.
		object = null;
		return result;
	}
}
