package de.obvara.tools.collection;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An {@link Enumeration} over the elements of an {@link Iterator}.
 * 
 * @param <T>
 *            The element type
 */
public class IteratorEnumeration<T> implements Enumeration<T> {

	private final Iterator<? extends T> iterator;

	public IteratorEnumeration(Iterator<? extends T> iterator) {
		super();
		this.iterator = iterator;
	}

	@Override
	public boolean hasMoreElements() {
		// Unlike EnumerationIterator, a null iterator is not accepted here; both methods fail with
		// NullPointerException.
		return iterator.hasNext();
	}

	@Override
	public T nextElement() {
		return iterator.next();
	}
}
