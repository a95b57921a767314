package de.obvara.tools.json;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object read by {@link JsonReader}.
 */
public class JsonObject {

	private final Map<String, Object> values;

	public JsonObject(Map<String, Object> values) {
		super();
		// The map is kept, not copied: toJava returns it and changes show both ways.
		this.values = values == null ? new LinkedHashMap<>() : values;
	}

	/**
	 * The raw value of {@code key} (a {@link JsonObject}, {@link JsonArray},
	 * String, Number, Boolean or null).
	 * 
	 * @param key
	 * @return The value or null
	 */
	public Object get(String key) {
		// An absent key and a JSON null both give null.
		return JsonReader.wrap(values.get(key));
	}

	/**
	 * The array {@code key}, null if absent or no array.
	 * 
	 * @param key
	 * @return The array or null
	 */
	public JsonArray getJSONArray(String key) {
		Object value = get(key);
		return value instanceof JsonArray ? (JsonArray) value : null;
	}

	/**
	 * The object {@code key}, null if absent or no object.
	 * 
	 * @param key
	 * @return The object or null
	 */
	public JsonObject getJSONObject(String key) {
		Object value = get(key);
		return value instanceof JsonObject ? (JsonObject) value : null;
	}

	/**
	 * The value of {@code key} as string, null if absent.
	 * 
	 * @param key
	 * @return The string or null
	 */
	public String getString(String key) {
		return getString(key, null);
	}

	/**
	 * The value of {@code key} as string, {@code defaultValue} if absent.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return The string
	 */
	public String getString(String key, String defaultValue) {
		Object value = values.get(key);
		// A key present with a null value also gives defaultValue. Nested maps and lists give
		// Java's text such as "{a=1}", not JSON.
		if (value == null || value instanceof Map || value instanceof List) {
			return value == null ? defaultValue : String.valueOf(value);
		}
		// Numbers and booleans as text, for example 1.5 as "1.5".
		return String.valueOf(value);
	}

	/**
	 * The object as plain Java map (nested maps and lists).
	 * 
	 * @return The map
	 */
	public Map<String, Object> toJava() {
		return values;
	}

	@Override
	public String toString() {
		return JsonWriter.toString(values, 0, 0);
	}
}
