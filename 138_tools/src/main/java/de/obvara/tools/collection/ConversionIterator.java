package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * An {@link Iterator} that converts each element of another iterator with
 * {@link #createTargetObject(Object)}.
 * 
 * @param <S>
 *            The element type of the base iterator
 * @param <T>
 *            The element type of this iterator
 */
public abstract class ConversionIterator<S, T> implements Iterator<T> {

	private final Iterator<? extends S> baseIterator;

	public ConversionIterator(Iterator<? extends S> baseIterator) {
		super();
		this.baseIterator = baseIterator;
	}

	/**
	 * The element of this iterator for {@code sourceObject}.
	 * 
	 * @param sourceObject
	 * @return The converted element
	 */
	protected abstract T createTargetObject(S sourceObject);

	protected Iterator<? extends S> getBaseIterator() {
		return baseIterator;
	}

	@Override
	public boolean hasNext() {
		return baseIterator.hasNext();
	}

	@Override
	public T next() {
		// Conversion is lazy, one element per call. When the base is exhausted its
		// NoSuchElementException comes first, so createTargetObject is never called for it.
		return createTargetObject(baseIterator.next());
	}

	@Override
	public void remove() {
		// Removes the source element last returned by the base iterator; whether that works
		// depends on the base iterator.
		baseIterator.remove();
	}
}
