package de.obvara.tools.reflect;

/**
 * Reads and changes the values that a host object relates to (for example the elements of a
 * list property), for viewers that edit such relations.
 *
 * @param <H>
 *            the type of the host
 * @param <V>
 *            the type of the related values
 */
public interface IRelationHandler<H, V> {

	/**
	 * The values related to <code>host</code>.
	 */
	public V[] get(H host);

	/**
	 * Relate <code>newValue</code> to <code>host</code>; returns the value that was added (null if
	 * none).
	 */
	public V insert(H host, V newValue);

	/**
	 * Remove <code>oldValue</code> from <code>host</code>; returns the value removed (null if
	 * none).
	 */
	public V remove(H host, V oldValue);

	/**
	 * Replace <code>oldValue</code> by <code>newValue</code>; returns the value now related.
	 */
	public V update(H host, V oldValue, V newValue);
}
