package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@link Iterator} over the elements of an array (none if the array is
 * null).
 * 
 * @param <T>
 *            The element type
 */
public class ArrayIterator<T> implements Iterator<T> {

	private final T[] array;

	private int index = 0;

	public ArrayIterator(T[] array) {
		super();
		// The array is not copied, so changes to it show through the iterator.
		this.array = array;
	}

	@Override
	public boolean hasNext() {
		return array != null && index < array.length;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return array[index++];
	}

	@Override
	public void remove() {
		// Not supported, since an array cannot shrink.
		throw new UnsupportedOperationException();
	}
}
