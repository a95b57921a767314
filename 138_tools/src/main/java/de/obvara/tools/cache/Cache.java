package de.obvara.tools.cache;

import de.obvara.tools.component.ISynchronizable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small cache that keeps the most recently used values, up to a maximum
 * size.
 * 
 * @param <T>
 *            the type of the values
 */
public class Cache<T> {

	private final Map<Object, T> entries;

	/**
	 * Create a cache.
	 * 
	 * @param size
	 *            the maximum number of entries
	 */
	public Cache(final int size) {
		super();
		// Access order: get moves an entry to the end, so the eldest is the least recently used.
		// Because get reorders the map, reads are synchronized too.
		this.entries = new LinkedHashMap<Object, T>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, T> eldest) {
				// size() is the map's, size the limit; with limit 2, put a, put b, get a, put c
				// drops b. A limit of 0 keeps nothing.
				return size() > size;
			}
		};
	}

	public synchronized void clear() {
		entries.clear();
	}

	/**
	 * The value for <code>key</code>.
	 * 
	 * @return the value or <code>null</code>
	 */
	public synchronized T get(Object key) {
		return entries.get(key);
	}

	public synchronized void put(Object key, T value) {
		entries.put(key, value);
	}

	/**
	 * Remove the values that are out of synch with their source.
	 */
	public synchronized void synch() {
		for (Iterator<T> it = entries.values().iterator(); it.hasNext();) {
			T value = it.next();
			if (value instanceof ISynchronizable
					&& ((ISynchronizable) value).isOutOfSynch()) {
				// Removed through the iterator; removing through the map here would throw
				// ConcurrentModificationException.
				it.remove();
			}
		}
	}
}
