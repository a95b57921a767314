/*
 * Base for Jackson serializers that write each value as one JSON object: serialize opens the
 * object, lets subclasses write their fields through serializeMembers, then closes it.
 */
package de.obvara.cloudsuite.flow.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public abstract class CommonGearsSerializer<T> extends StdSerializer<T> {
	private final GearsModule module;

	/**
	 * The module stays null here, so getModule returns null for serializers built this way.
	 */
	public CommonGearsSerializer(Class<T> t) {
		this(null, t);
	}

	public CommonGearsSerializer(GearsModule module, Class<T> t) {
		super(t);
		this.module = module;
	}

	public GearsModule getModule() {
		return module;
	}

	@Override
	public void serialize(T value, JsonGenerator jgen, SerializerProvider provider)
			throws IOException, JsonProcessingException {
		jgen.writeStartObject();
		serializeMembers(value, jgen);
		jgen.writeEndObject();
	}

	/**
	 * Empty by default, so a subclass that does not override it writes {}.
	 */
	protected void serializeMembers(T value, JsonGenerator jgen) throws IOException {
	}

}
