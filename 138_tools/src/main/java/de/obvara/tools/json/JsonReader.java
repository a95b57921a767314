package de.obvara.tools.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads JSON text into {@link JsonObject} and {@link JsonArray} instances.
 */
public class JsonReader {

	/**
	 * Shared by all readers; Jackson's ObjectMapper can be used by several threads at once.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@SuppressWarnings("unchecked")
	static Object wrap(Object value) {
		if (value instanceof Map) {
			return new JsonObject((Map<String, Object>) value);
		}
		if (value instanceof List) {
			return new JsonArray((List<Object>) value);
		}
		return value;
	}

	private final Reader reader;

	public JsonReader(Reader reader) {
		super();
		this.reader = reader;
	}

	public JsonReader(String text) {
		// Null text is read like empty text.
		this(new StringReader(text == null ? "" : text)); //$NON-NLS-1$
	}

	/**
	 * Read a JSON array.
	 * 
	 * @return The array
	 * @throws IOException
	 */
	public JsonArray readJsonArray() throws IOException {
		// With Jackson's default settings the reader is closed after reading, so one instance
		// reads once. A JSON null document gives null, which the constructor turns into an empty
		// array.
		List<Object> values = MAPPER.readValue(reader,
				new TypeReference<List<Object>>() {
					// type capture
				});
		return new JsonArray(values);
	}

	/**
	 * Read a JSON object.
	 * 
	 * @return The object
	 * @throws IOException
	 */
	public JsonObject readJsonObject() throws IOException {
		// A JSON null document gives an empty object.
		Map<String, Object> values = MAPPER.readValue(reader,
				new TypeReference<Map<String, Object>>() {
					// type capture
				});
		return new JsonObject(values);
	}
}
