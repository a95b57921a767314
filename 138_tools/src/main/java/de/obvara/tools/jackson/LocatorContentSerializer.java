package de.obvara.tools.jackson;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

/**
 * Writes an {@link ILocator} as its content (base64 binary).
 */
@SuppressWarnings("rawtypes")
public class LocatorContentSerializer extends JsonSerializer<ILocator> {

	public LocatorContentSerializer() {
		super();
	}

	@Override
	public void serialize(ILocator value, JsonGenerator gen,
			SerializerProvider serializers) throws IOException {
		if (value == null) {
			gen.writeNull();
			return;
		}
		// The whole content is read into memory and written in Jackson's default base64 variant.
		gen.writeBinary(LocatorTools.getBytes(value));
	}
}
