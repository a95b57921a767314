package de.obvara.tools.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array read by {@link JsonReader}.
 */
public class JsonArray {

	private final List<Object> values;

	public JsonArray(List<Object> values) {
		super();
		// The list is kept, not copied: toJava returns it and changes show both ways.
		this.values = values == null ? new ArrayList<>() : values;
	}

	/**
	 * The raw value at {@code index} (a {@link JsonObject},
	 * {@link JsonArray}, String, Number, Boolean or null).
	 * 
	 * @param index
	 * @return The value
	 */
	public Object get(int index) {
		// Each call wraps nested maps and lists in a new wrapper over the same data.
		return JsonReader.wrap(values.get(index));
	}

	public JsonArray getJSONArray(int index) {
		Object value = get(index);
		// null for other values; an index out of range throws.
		return value instanceof JsonArray ? (JsonArray) value : null;
	}

	public JsonObject getJSONObject(int index) {
		Object value = get(index);
		return value instanceof JsonObject ? (JsonObject) value : null;
	}

	/**
	 * The value at {@code index} as string.
	 * 
	 * @param index
	 * @return The string or null
	 */
	public String getString(int index) {
		// Uses the raw value, so a nested array or object gives Java's text such as "[1, 2]", not
		// JSON.
		Object value = values.get(index);
		return value == null ? null : String.valueOf(value);
	}

	public int size() {
		return values.size();
	}

	/**
	 * The array as plain Java list (nested maps and lists).
	 * 
	 * @return The list
	 */
	public List<Object> toJava() {
		return values;
	}

	@Override
	public String toString() {
		return JsonWriter.toString(values, 0, 0);
	}
}
