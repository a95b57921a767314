package de.obvara.tools.adapter;

/**
 * An object that can present itself (or a related object) as another type.
 */
public interface IAdapterSupport {

	/**
	 * This object as an <code>clazz</code>, or null if it has no such adapter.
	 */
	public <T> T getAdapter(Class<T> clazz);
}
