package de.obvara.tools.adapter;

/**
 * Provides adapters for the objects of a base type that don't provide them themselves; registered
 * with the {@link AdapterOutlet}.
 *
 * @param <B>
 *            the base type
 */
public interface IAdapterFactory<B> {

	/**
	 * <code>object</code> as an <code>adapterType</code>, or null.
	 */
	public <T> T getAdapter(B object, Class<T> adapterType);

	/**
	 * The type of the objects this factory adapts.
	 */
	public Class<B> getBaseType();
}
