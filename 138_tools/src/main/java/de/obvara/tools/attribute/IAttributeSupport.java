package de.obvara.tools.attribute;

/**
 * An object that can hold attributes: values stored by other code under a key (often an
 * {@link Attribute}).
 */
public interface IAttributeSupport {

	/**
	 * The value stored under <code>key</code>, or null.
	 */
	public Object getAttribute(Object key);

	/**
	 * Remove the value stored under <code>key</code>; returns it.
	 */
	public Object removeAttribute(Object key);

	/**
	 * Store <code>value</code> under <code>key</code>; returns the value stored before.
	 */
	public Object setAttribute(Object key, Object value);
}
