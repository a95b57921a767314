package de.obvara.tools.jackson;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

/**
 * Writes a value as {@link DtoTypedObject}: {"type": class name, "value":
 * the value}, so that {@link TypedDeserializer} can restore its class.
 */
public class TypedSerializer extends JsonSerializer<Object> {

	public TypedSerializer() {
		super();
	}

	@Override
	public void serialize(Object value, JsonGenerator gen,
			SerializerProvider serializers) throws IOException {
		if (value == null) {
			gen.writeNull();
			return;
		}
		gen.writeStartObject();
		// The runtime class is written, not the declared type, so a subclass is restored as
		// itself.
		gen.writeStringField("type", value.getClass().getName()); //$NON-NLS-1$
		gen.writeFieldName("value"); //$NON-NLS-1$
		// Any serializer configured for the value's class writes the value.
		serializers.defaultSerializeValue(value, gen);
		gen.writeEndObject();
	}
}
