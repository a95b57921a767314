package de.obvara.tools.collection;

import de.obvara.tools.functor.IBaseFunctor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for arrays.
 */
public class ArrayTools {

	/**
	 * The elements of {@code array} for which {@code predicate} yields
	 * {@link Boolean#TRUE}, as a new array of {@code componentType}.
	 * 
	 * @param array
	 * @param predicate
	 *            Called with the element as only argument
	 * @param componentType
	 * @return The selected elements
	 */
	public static <T> T[] select(T[] array, IBaseFunctor<Boolean> predicate,
			Class<T> componentType) {
		List<T> result = new ArrayList<>();
		if (array != null) {
			for (T element : array) {
				Boolean accept;
				try {
					// The predicate is called once for each element, in array order.
					accept = predicate.perform(element);
				} catch (RuntimeException e) {
					// Runtime exceptions pass through unchanged; checked ones are wrapped because
					// this method declares none.
					throw e;
				} catch (Exception e) {
					// a functor that declares FunctorException
					throw new IllegalStateException(e.getMessage(), e);
				}
				// A null or FALSE result rejects the element.
				if (Boolean.TRUE.equals(accept)) {
					result.add(element);
				}
			}
		}
		return toArray(componentType, result);
	}

	/**
	 * The elements of {@code collection} as a new array of
	 * {@code componentType}.
	 * 
	 * @param componentType
	 * @param collection
	 * @return A new array
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Class<T> componentType,
			Collection<? extends T> collection) {
		// A null collection gives an empty array, never null. The array is sized exactly, so
		// collection.toArray fills and answers this same array.
		T[] result = (T[]) Array.newInstance(componentType,
				collection == null ? 0 : collection.size());
		if (collection == null) {
			return result;
		}
		return collection.toArray(result);
	}

	private ArrayTools() {
		super();
	}
}
