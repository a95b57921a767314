/*
 * Serializer for SNCRL nodes that adds no fields of its own; its output is whatever
 * SNRevocationSerializer writes for the node.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.node.SNCRL;

import java.io.IOException;

/**
 * A serializer for state nodes.
 */
public class SNCRLSerializer extends SNRevocationSerializer<SNCRL> {

	public SNCRLSerializer(ValidationNodeModule module) {
		super(module, SNCRL.class);
	}

	@Override
	protected void serializeMembers(SNCRL value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
	}
}
