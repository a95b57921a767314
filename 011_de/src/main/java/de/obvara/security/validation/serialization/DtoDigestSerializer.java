/*
 * Writes a DtoDigest as a JSON object with just its oid and value strings. There is no "type"
 * field because isSerializeType keeps its default of false.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * A serializer for digest tuples.
 */
public class DtoDigestSerializer extends CommonDtoSerializer<DtoDigest> {

	public DtoDigestSerializer(ValidationNodeModule module) {
		super(module, DtoDigest.class);
	}

	@Override
	protected void serializeMembers(DtoDigest value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeStringField("oid", value.getOid());
		jgen.writeStringField("value", value.getValue());
	}
}
