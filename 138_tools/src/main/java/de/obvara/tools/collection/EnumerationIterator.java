package de.obvara.tools.collection;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An {@link Iterator} over the elements of an {@link Enumeration}.
 * 
 * @param <T>
 *            The element type
 */
public class EnumerationIterator<T> implements Iterator<T> {

	private final Enumeration<T> enumeration;

	public EnumerationIterator(Enumeration<T> enumeration) {
		super();
		this.enumeration = enumeration;
	}

	@Override
	public boolean hasNext() {
		// A null enumeration behaves as empty instead of failing.
		return enumeration != null && enumeration.hasMoreElements();
	}

	@Override
	public T next() {
		if (enumeration == null) {
			// Matches hasNext, which reports false for a null enumeration.
			throw new java.util.NoSuchElementException();
		}
		return enumeration.nextElement();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
