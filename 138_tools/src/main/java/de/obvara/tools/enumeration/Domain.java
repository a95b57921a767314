package de.obvara.tools.enumeration;

import java.util.Comparator;
import java.util.Objects;

/**
 * An enumeration built at run time: a list of objects to choose from, each
 * with a label ({@link DomainItem}).
 * 
 * @param <T>
 *            the type of the objects
 */
public class Domain<T> extends EnumMeta<DomainItem<T>> {

	private boolean extendable;

	/**
	 * Domains start as nullable and, because a boolean field defaults to false, as not extendable.
	 */
	private boolean nullable = true;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Domain() {
		// The raw cast is needed because a class literal cannot carry the type argument T.
		super((Class) DomainItem.class);
	}

	/**
	 * Add an item for <code>object</code>.
	 * 
	 * @return the new item
	 */
	public DomainItem<T> createItem(T object) {
		return new DomainItem<>(this, object);
	}

	/**
	 * The item for <code>object</code>, else the default item.
	 */
	public synchronized DomainItem<T> findItemOrDefault(Object object) {
		// This is a linear search using equals on the wrapped objects. A null object matches an
		// item that wraps null.
		for (DomainItem<T> item : getItems()) {
			if (Objects.equals(item.getObject(), object)) {
				return item;
			}
		}
		// Null comes back when the domain has no items.
		return getDefault();
	}

	/**
	 * <code>true</code> if a value outside the items may be chosen.
	 */
	public boolean isExtendable() {
		return extendable;
	}

	/**
	 * <code>true</code> if no value may be chosen.
	 */
	public boolean isNullable() {
		return nullable;
	}

	public void setExtendable(boolean extendable) {
		this.extendable = extendable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * Sort the items by label, ignoring case.
	 */
	public void sort() {
		// Null labels sort first. Sorting changes the item order and the default item, but not the
		// weights, which stay at their creation positions.
		sortItems(Comparator.comparing(DomainItem::getLabel,
				Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
	}
}
