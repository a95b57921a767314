/*
 * Base serializer that keeps an optional WidgetModule and writes each value as a JSON object whose
 * members come from serializeMembers.
 */
package de.obvara.widget.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public abstract class CommonWidgetSerializer<T> extends StdSerializer<T> {

	private final WidgetModule module;

	public CommonWidgetSerializer(Class<T> t) {
		// The module is null when the serializer is built through this constructor.
		this(null, t);
	}

	public CommonWidgetSerializer(WidgetModule module, Class<T> t) {
		super(t);
		this.module = module;
	}

	public WidgetModule getModule() {
		return module;
	}

	@Override
	public void serialize(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		jgen.writeStartObject();
		serializeMembers(value, jgen);
		jgen.writeEndObject();
	}

	/**
	 * Writes nothing by default, so a subclass that overrides neither method emits an empty object
	 * '{}'.
	 */
	protected void serializeMembers(T value, JsonGenerator jgen) throws IOException {
	}
}
