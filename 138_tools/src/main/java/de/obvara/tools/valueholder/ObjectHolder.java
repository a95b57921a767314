package de.obvara.tools.valueholder;

/**
 * A plain {@link IValueHolder}, for example to get a value out of a callback.
 */
public class ObjectHolder<T> implements IValueHolder<T> {

	private T value;

	public ObjectHolder() {
		super();
	}

	public ObjectHolder(final T value) {
		this.value = value;
	}

	@Override
	public synchronized T get() {
		return value;
	}

	@Override
	public synchronized T set(final T newValue) {
		// Read and replace happen under one lock, so two concurrent set calls never both get back
		// the same old value.
		T old = this.value;
		this.value = newValue;
		return old;
	}

	@Override
	public String toString() {
		return String.valueOf(get());
	}
}
