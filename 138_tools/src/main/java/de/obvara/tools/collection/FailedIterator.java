package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@link Iterator} standing for an iteration that could not be started:
 * {@link #hasNext()} fails with the original cause.
 * 
 * @param <T>
 *            The element type
 */
public class FailedIterator<T> implements Iterator<T> {

	private final Throwable cause;

	public FailedIterator(Throwable cause) {
		super();
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}

	@Override
	public boolean hasNext() {
		if (cause instanceof RuntimeException) {
			throw (RuntimeException) cause;
		}
		if (cause instanceof Error) {
			throw (Error) cause;
		}
		// Checked causes are wrapped because hasNext cannot declare them. A null cause still gives
		// an exception, with a fixed message.
		throw new IllegalStateException(cause == null ? "iteration failed" //$NON-NLS-1$
				: cause.getMessage(), cause);
	}

	@Override
	public T next() {
		// hasNext throws on every path, so next reports the stored cause too.
		hasNext();
		throw new NoSuchElementException();
	}
}
