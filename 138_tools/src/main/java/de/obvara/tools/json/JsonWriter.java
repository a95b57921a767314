package de.obvara.tools.json;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes Java values (maps, lists, strings, numbers, booleans, null,
 * {@link JsonObject}, {@link JsonArray}) as JSON text.
 */
public class JsonWriter {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Only the top-level value is unwrapped.
	 */
	private static Object unwrap(Object value) {
		if (value instanceof JsonObject) {
			return ((JsonObject) value).toJava();
		}
		if (value instanceof JsonArray) {
			return ((JsonArray) value).toJava();
		}
		return value;
	}

	/**
	 * The JSON text for {@code value}. With {@code indentFactor} &gt; 0 each
	 * member is put on its own line, indented by {@code indentFactor} spaces
	 * per level, starting with {@code indent} levels.
	 * 
	 * @param value
	 * @param indentFactor
	 * @param indent
	 * @return The JSON text
	 */
	public static String toString(Object value, int indentFactor, int indent) {
		try {
			// Zero or negative indentFactor writes everything on one line.
			if (indentFactor <= 0) {
				return MAPPER.writeValueAsString(unwrap(value));
			}
			String unit = " ".repeat(indentFactor); //$NON-NLS-1$
			// Every line starts with indent - 1 extra units: indentFactor 4, indent 3 prefixes 8
			// spaces. Math.max keeps indent 0 from giving a negative repeat count, which would
			// throw.
			DefaultIndenter indenter = new DefaultIndenter(unit, "\n" //$NON-NLS-1$
					+ unit.repeat(Math.max(0, indent - 1)));
			DefaultPrettyPrinter printer = new DefaultPrettyPrinter()
					.withObjectIndenter(indenter).withArrayIndenter(indenter);
			return MAPPER.writer(printer).without(
					JsonGenerator.Feature.AUTO_CLOSE_TARGET).writeValueAsString(
					unwrap(value));
		} catch (IOException e) {
			// Thrown unchecked so callers need no IOException handling.
			throw new UncheckedIOException(e);
		}
	}

	private JsonWriter() {
		super();
	}
}
