package de.obvara.tools.enumeration;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The description of an enumeration of {@link EnumItem}s: its items in the
 * order of creation and its default item.
 * 
 * @param <T>
 *            the item type
 */
public class EnumMeta<T extends EnumItem> {

	private T defaultItem;

	private final Class<T> enumClazz;

	/**
	 * Items are kept in creation order until sortItems reorders them.
	 */
	private final List<T> items = new ArrayList<>();

	protected EnumMeta(Class<T> enumClazz) {
		super();
		this.enumClazz = enumClazz;
	}

	/**
	 * No duplicate id is rejected. getItem returns the first item with a matching id.
	 */
	protected synchronized void addItem(T item) {
		items.add(item);
	}

	/**
	 * The default item: the one marked as default, else the first.
	 * 
	 * @return the default item or <code>null</code> if there are no items
	 */
	public synchronized T getDefault() {
		// An explicit default wins. Otherwise the first item is used, and a sort can change which
		// one that is.
		if (defaultItem != null) {
			return defaultItem;
		}
		return items.isEmpty() ? null : items.get(0);
	}

	public Class<T> getEnumClazz() {
		return enumClazz;
	}

	/**
	 * The item with <code>id</code>.
	 * 
	 * @return the item or <code>null</code>
	 */
	public synchronized T getItem(String id) {
		if (id == null) {
			return null;
		}
		for (T item : items) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The item with <code>id</code>, else the default item.
	 */
	public T getItemOrDefault(String id) {
		// An unknown or null id yields the default, which is null only for an empty meta.
		T result = getItem(id);
		return result == null ? getDefault() : result;
	}

	/**
	 * All items in the order of creation.
	 */
	@SuppressWarnings("unchecked")
	public synchronized T[] getItems() {
		// A typed array of enumClazz is built on each call, so changing the returned array leaves
		// the item list untouched.
		T[] result = (T[]) Array.newInstance(enumClazz, items.size());
		return items.toArray(result);
	}

	protected synchronized void setDefault(T item) {
		this.defaultItem = item;
	}

	/**
	 * Sort the items with <code>comparator</code>.
	 */
	protected synchronized void sortItems(Comparator<? super T> comparator) {
		items.sort(comparator);
	}

	/**
	 * The number of items.
	 */
	public synchronized int size() {
		return items.size();
	}
}
