package de.obvara.tools.reflect;

/**
 * An object that wraps (delegates to) another one.
 */
public interface IWrapper<T> {

	/**
	 * The wrapped object.
	 */
	public T getWrapped();
}
