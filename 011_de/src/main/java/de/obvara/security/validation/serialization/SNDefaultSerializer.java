/*
 * Serializer for SNDefault nodes that adds no fields of its own, so its JSON is just the common
 * state node object written by CommonStateNodeSerializer.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.node.SNDefault;

import java.io.IOException;

/**
 * A serializer for state nodes.
 */
public class SNDefaultSerializer extends CommonStateNodeSerializer<SNDefault> {

	public SNDefaultSerializer(ValidationNodeModule module) {
		super(module, SNDefault.class);
	}

	@Override
	protected void serializeMembers(SNDefault value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
	}
}
