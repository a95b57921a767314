/*
 * Writes a DtoAttribute as a JSON object with its oid, label and value strings; isSerializeType
 * stays false, so no "type" field is added.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * A serializer for attribute tuples.
 */
public class DtoAttributeSerializer extends CommonDtoSerializer<DtoAttribute> {

	public DtoAttributeSerializer(ValidationNodeModule module) {
		super(module, DtoAttribute.class);
	}

	@Override
	protected void serializeMembers(DtoAttribute value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeStringField("oid", value.getOid());
		jgen.writeStringField("label", value.getLabel());
		jgen.writeStringField("value", value.getValue());
	}
}
