package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An {@link Iterator} over the elements of a {@link List} from the last to
 * the first.
 * 
 * @param <T>
 *            The element type
 */
public class ReverseListIterator<T> implements Iterator<T> {

	private final ListIterator<? extends T> iterator;

	public ReverseListIterator(List<? extends T> list) {
		super();
		// Starts after the last element so previous() walks backwards. The size is read once,
		// here.
		this.iterator = list.listIterator(list.size());
	}

	@Override
	public boolean hasNext() {
		return iterator.hasPrevious();
	}

	@Override
	public T next() {
		return iterator.previous();
	}

	@Override
	public void remove() {
		// Removes the element last returned by previous().
		iterator.remove();
	}
}
