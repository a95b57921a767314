package de.obvara.tools.collection;

import de.obvara.tools.lang.ICopyDeep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for creating, filling and copying {@link List} instances.
 */
public class ListTools {

	/**
	 * Add all elements from {@code iterator} to {@code collection}.
	 * 
	 * @param collection
	 * @param iterator
	 */
	public static <T> void addAll(Collection<T> collection,
			Iterator<? extends T> iterator) {
		// A null iterator adds nothing.
		if (iterator == null) {
			return;
		}
		while (iterator.hasNext()) {
			collection.add(iterator.next());
		}
	}

	/**
	 * Add all elements from {@code elements} to {@code collection}.
	 * 
	 * @param collection
	 * @param elements
	 */
	public static <T> void addAll(Collection<T> collection, T[] elements) {
		// A null array adds nothing; null entries inside it are added as they are.
		if (elements == null) {
			return;
		}
		for (T element : elements) {
			collection.add(element);
		}
	}

	/**
	 * Fill {@code list} with {@code null} up to {@code size} elements, so that
	 * {@link List#set(int, Object)} may be used for all indices below
	 * {@code size}.
	 * 
	 * @param list
	 * @param size
	 */
	public static <T> void allocate(List<T> list, int size) {
		// Never shrinks the list. Example: a list of 2 and size 5 gets three nulls; a list of 7 is
		// left unchanged.
		while (list.size() < size) {
			list.add(null);
		}
	}

	/**
	 * A new list holding a deep copy of each element of {@code list}. Elements
	 * that can not be copied are taken as they are.
	 * 
	 * @param list
	 * @return The copied list or null
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> copyDeep(List<T> list) {
		if (list == null) {
			return null;
		}
		List<T> result = new ArrayList<>(list.size());
		for (T element : list) {
			// Only ICopyDeep elements are copied; everything else, including nested lists, is
			// shared with the source. The cast is unchecked, so copyDeep must return a T.
			result.add(element instanceof ICopyDeep ? (T) ((ICopyDeep) element)
					.copyDeep() : element);
		}
		return result;
	}

	/**
	 * The first element of {@code list} or null.
	 * 
	 * @param list
	 * @return The first element of {@code list} or null.
	 */
	public static <T> T first(List<T> list) {
		// Gives null for a null list, an empty list, and a list whose first element is null.
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * The elements of {@code enumeration} as a new list.
	 * 
	 * @param enumeration
	 * @return A new list
	 */
	public static <T> List<T> toList(Enumeration<T> enumeration) {
		List<T> result = new ArrayList<>();
		// A null enumeration gives an empty, modifiable list, never null.
		if (enumeration == null) {
			return result;
		}
		while (enumeration.hasMoreElements()) {
			result.add(enumeration.nextElement());
		}
		return result;
	}

	/**
	 * The elements of {@code iterable} as a new list.
	 * 
	 * @param iterable
	 * @return A new list
	 */
	public static <T> List<T> toList(Iterable<T> iterable) {
		if (iterable == null) {
			return new ArrayList<>();
		}
		// Uses a fresh iterator, so the iterable's own order is kept.
		return toList(iterable.iterator());
	}

	/**
	 * The remaining elements of {@code iterator} as a new list.
	 * 
	 * @param iterator
	 * @return A new list
	 */
	public static <T> List<T> toList(Iterator<T> iterator) {
		List<T> result = new ArrayList<>();
		addAll(result, iterator);
		return result;
	}

	/**
	 * A new, modifiable list with {@code elements}.
	 * 
	 * @param elements
	 * @return A new list
	 */
	@SafeVarargs
	public static <T> List<T> with(T... elements) {
		// A growable ArrayList is returned; a null array gives an empty list.
		List<T> result = new ArrayList<>();
		if (elements != null) {
			for (T element : elements) {
				result.add(element);
			}
		}
		return result;
	}

	private ListTools() {
		super();
	}
}
