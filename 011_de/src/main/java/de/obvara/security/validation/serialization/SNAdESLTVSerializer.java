/*
 * Serializer for SNAdESLTV nodes that adds no fields of its own, so its JSON is exactly the common
 * state node object written by CommonStateNodeSerializer.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.node.SNAdESLTV;

import java.io.IOException;

/**
 * A serializer for state nodes.
 */
public class SNAdESLTVSerializer extends CommonStateNodeSerializer<SNAdESLTV> {

	public SNAdESLTVSerializer(ValidationNodeModule module) {
		super(module, SNAdESLTV.class);
	}

	@Override
	protected void serializeMembers(SNAdESLTV value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
	}
}
