/*
 * Writes a DtoExtension as a JSON object with oid, label and value strings and a boolean
 * "critical" field. There is no "type" field because isSerializeType keeps its default of false.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * A serializer for extension tuples.
 */
public class DtoExtensionSerializer extends CommonDtoSerializer<DtoExtension> {

	public DtoExtensionSerializer(ValidationNodeModule module) {
		super(module, DtoExtension.class);
	}

	@Override
	protected void serializeMembers(DtoExtension value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeStringField("oid", value.getOid());
		jgen.writeStringField("label", value.getLabel());
		jgen.writeStringField("value", value.getValue());
		jgen.writeBooleanField("critical", value.isCritical());
	}
}
