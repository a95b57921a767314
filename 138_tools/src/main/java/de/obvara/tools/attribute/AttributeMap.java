package de.obvara.tools.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * A thread safe store of attributes, to implement {@link IAttributeSupport} by delegation.
 */
public class AttributeMap implements IAttributeSupport {

	/**
	 * Plain HashMap guarded by this object's lock; every access goes through a synchronized
	 * method.
	 */
	private final Map<Object, Object> map = new HashMap<Object, Object>();

	public AttributeMap() {
		super();
	}

	/**
	 * Remove all attributes.
	 */
	public synchronized void clear() {
		map.clear();
	}

	/**
	 * A new map with the same attributes.
	 */
	public synchronized AttributeMap copy() {
		AttributeMap result = new AttributeMap();
		// Shallow copy: keys and values are shared with this map.
		result.map.putAll(map);
		return result;
	}

	/**
	 * The value stored under <code>key</code>, or null.
	 */
	public synchronized Object get(final Object key) {
		return map.get(key);
	}

	@Override
	public Object getAttribute(final Object key) {
		return get(key);
	}

	/**
	 * The keys of all attributes.
	 */
	public synchronized Object[] getKeys() {
		return map.keySet().toArray();
	}

	/**
	 * Store <code>value</code> under <code>key</code> (null removes it); returns the value stored
	 * before.
	 */
	public synchronized Object put(final Object key, final Object value) {
		// Null removes, so the map never holds a null value, and a null from get() always means
		// absent.
		if (value == null) {
			return map.remove(key);
		}
		return map.put(key, value);
	}

	/**
	 * Remove the value stored under <code>key</code>; returns it.
	 */
	public synchronized Object remove(final Object key) {
		return map.remove(key);
	}

	@Override
	public Object removeAttribute(final Object key) {
		return remove(key);
	}

	@Override
	public Object setAttribute(final Object key, final Object value) {
		return put(key, value);
	}

	/**
	 * The number of attributes.
	 */
	public synchronized int size() {
		return map.size();
	}

	@Override
	public synchronized String toString() {
		return "attributes " + map.keySet();
	}
}
