package de.obvara.tools.collection;

import de.obvara.tools.lang.ICopyDeep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for {@link Map} instances.
 */
public class MapTools {

	/**
	 * Builds a map entry by entry, keeping the order of the entries.
	 */
	public static class Builder {

		/**
		 * Insertion order is kept. A repeated key keeps its first position and takes the last
		 * value.
		 */
		private final Map<String, Object> map = new LinkedHashMap<>();

		public Map<String, Object> build() {
			// Returns the builder's own map, so later put calls still change a map already built.
			return map;
		}

		public Builder put(String key, Object value) {
			map.put(key, value);
			return this;
		}
	}

	/**
	 * A new builder of a map.
	 */
	public static Builder builder() {
		return new Builder();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copyDeepValue(Object value) {
		if (value instanceof Map) {
			return copyDeep((Map) value);
		}
		// Nested lists become ArrayLists whatever their original class, with each element copied
		// the same way.
		if (value instanceof List) {
			List<Object> result = new ArrayList<>();
			for (Object element : (List<?>) value) {
				result.add(copyDeepValue(element));
			}
			return result;
		}
		if (value instanceof ICopyDeep) {
			return ((ICopyDeep) value).copyDeep();
		}
		return value;
	}

	/**
	 * A new map with deep copies of the values of {@code map}: nested maps
	 * and lists are copied, {@link ICopyDeep} values are copied by
	 * themselves, other values are shared.
	 * 
	 * @param map
	 * @return The copy or null
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> copyDeep(Map<K, V> map) {
		if (map == null) {
			return null;
		}
		// Keeps the source's iteration order, but not the source map's class.
		Map<K, V> result = new LinkedHashMap<>();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			result.put(entry.getKey(), (V) copyDeepValue(entry.getValue()));
		}
		return result;
	}

	/**
	 * A new map with the entries of nested maps moved to the top level, the
	 * keys joined with ".": {a={b=1}} becomes {a.b=1}.
	 * 
	 * @param map
	 * @return The flat map
	 */
	public static Map<String, Object> flatten(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<>();
		if (map != null) {
			flatten(result, null, map);
		}
		return result;
	}

	private static void flatten(Map<String, Object> result, String prefix,
			Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			// A null key becomes "null".
			String key = String.valueOf(entry.getKey());
			if (prefix != null) {
				key = prefix + "." + key; //$NON-NLS-1$
			}
			Object value = entry.getValue();
			// Only maps are descended into; lists stay single values, and an empty nested map adds
			// no entry. Keys can collide: {a.b=1, a={b=2}} ends with a.b=2.
			if (value instanceof Map) {
				flatten(result, key, (Map<?, ?>) value);
			} else {
				result.put(key, value);
			}
		}
	}

	/**
	 * A new map with the entries given as alternating keys and values.
	 * 
	 * @param namesAndValues
	 * @return A new map
	 */
	public static Map<String, Object> with(Object... namesAndValues) {
		// A HashMap, so unlike Builder the order of the pairs is not kept.
		Map<String, Object> result = new HashMap<>();
		// Reads pairs while both halves exist, so an odd trailing key is ignored. Example: ("a",
		// 1, "b") gives {a=1}.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			result.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
		}
		return result;
	}

	private MapTools() {
		super();
	}
}
