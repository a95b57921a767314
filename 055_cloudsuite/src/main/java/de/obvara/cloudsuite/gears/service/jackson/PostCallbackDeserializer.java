/*
 * Decorates another deserializer: the nested one builds the bean, then the postCallback hook,
 * empty by default, receives the finished bean and the context. The handled type is copied from
 * the nested deserializer, so nested must not be null.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public abstract class PostCallbackDeserializer<T> extends StdDeserializer<T>
		implements ResolvableDeserializer {

	private final JsonDeserializer<T> nested;

	public PostCallbackDeserializer(JsonDeserializer<T> nested) {
		super(nested.handledType());
		this.nested = nested;
	}

	@Override
	public T deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		T bean = nested.deserialize(jp, ctxt);
		postCallback(bean, jp, ctxt);
		return bean;
	}

	protected void postCallback(T bean, JsonParser jp, DeserializationContext ctxt)
			throws IOException {
	}

	@Override
	public void resolve(DeserializationContext ctxt) throws JsonMappingException {
		// Jackson only sees the wrapper, so resolution is forwarded here; otherwise a resolvable
		// nested deserializer would never be resolved.
		if (nested instanceof ResolvableDeserializer) {
			((ResolvableDeserializer) nested).resolve(ctxt);
		}
	}

}
