/*
 * Decorates another serializer: the nested one writes the value, then the postCallback hook, empty
 * by default, runs with the generator positioned after that output. Plain and typed serialization
 * both go through the nested serializer first, so the hook runs in either case.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ResolvableSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public abstract class PostCallbackSerializer<T> extends StdSerializer<T>
		implements ResolvableSerializer {

	private final JsonSerializer<T> nested;

	public PostCallbackSerializer(JsonSerializer<T> nested) {
		super(nested.handledType());
		this.nested = nested;
	}

	/**
	 * Declares no IOException, so an override that writes to gen must handle that exception
	 * itself.
	 */
	protected void postCallback(T value, JsonGenerator gen, SerializerProvider provider) {
	}

	@Override
	public void resolve(SerializerProvider provider) throws JsonMappingException {
		// Forwarded because Jackson only resolves the wrapper it was given.
		if (nested != null && nested instanceof ResolvableSerializer) {
			((ResolvableSerializer) nested).resolve(provider);
		}
	}

	@Override
	public void serialize(T value, JsonGenerator gen, SerializerProvider provider)
			throws IOException {
		nested.serialize(value, gen, provider);
		postCallback(value, gen, provider);
	}

	@Override
	public void serializeWithType(T value, JsonGenerator gen,
			SerializerProvider provider, TypeSerializer typeSer)
			throws IOException {
		nested.serializeWithType(value, gen, provider, typeSer);
		postCallback(value, gen, provider);
	}

}
