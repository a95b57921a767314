/*
 * Writes a DtoDocument as a JSON object with a leading "type" field, then its length and name.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * A serializer for document representations.
 */
public class DtoDocumentSerializer extends CommonDtoSerializer<DtoDocument> {

	public DtoDocumentSerializer(ValidationNodeModule module) {
		super(module, DtoDocument.class);
	}

	@Override
	protected boolean isSerializeType() {
		return true;
	}

	@Override
	protected void serializeMembers(DtoDocument value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		// A length of -1 here means the locator failed to report its size.
		jgen.writeNumberField("length", value.getLength());
		jgen.writeStringField("name", value.getName());
	}
}
