package de.obvara.tools.valueholder;

/**
 * Holds a value that can be read and replaced.
 */
public interface IValueHolder<T> {

	/**
	 * The value.
	 */
	public T get();

	/**
	 * Replace the value; returns the value held before.
	 */
	public T set(T value);
}
