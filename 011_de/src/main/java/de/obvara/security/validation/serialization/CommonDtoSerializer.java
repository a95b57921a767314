/*
 * Base for serializers that write a plain object as one JSON object. The final serialize opens the
 * object, lets serializeMembers add fields, then closes it. Subclasses override serializeMembers
 * and call super first, so the optional "type" field with the runtime class name comes first;
 * overriding isSerializeType turns that field on.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * A common base for serializers of data transfer objects.
 */
public abstract class CommonDtoSerializer<T> extends CommonValidationSerializer<T> {

	public CommonDtoSerializer(ValidationNodeModule module, Class type) {
		super(module, type);
	}

	protected boolean isSerializeType() {
		return false;
	}

	@Override
	public final void serialize(T value, JsonGenerator jgen,
			SerializerProvider provider) throws IOException,
			JsonProcessingException {
		jgen.writeStartObject();
		serializeMembers(value, jgen);
		jgen.writeEndObject();
	}

	protected void serializeMembers(T value, JsonGenerator jgen)
			throws IOException {
		if (isSerializeType()) {
			jgen.writeStringField("type", value.getClass().getName());
		}
	}
}
