/*
 * Writes an IOrigin as a JSON object holding only its label and description, with no "type" field
 * since isSerializeType keeps the default of false.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.IOrigin;

import java.io.IOException;

/**
 * A serializer for origins.
 */
public class OriginSerializer extends CommonDtoSerializer<IOrigin> {

	public OriginSerializer(ValidationNodeModule module) {
		super(module, IOrigin.class);
	}

	@Override
	protected void serializeMembers(IOrigin value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeStringField("label", value.getLabel());
		jgen.writeStringField("description", value.getDescription());
	}
}
