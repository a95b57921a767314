/*
 * Serializer for SNCRLRequest nodes that adds no fields of its own. Its JSON is exactly what
 * SNRevocationRequestSerializer writes; the class only fixes the handled type to SNCRLRequest.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.node.SNCRLRequest;

import java.io.IOException;

/**
 * A serializer for state nodes.
 */
public class SNCRLRequestSerializer extends
		SNRevocationRequestSerializer<SNCRLRequest> {

	public SNCRLRequestSerializer(ValidationNodeModule module) {
		super(module, SNCRLRequest.class);
	}

	@Override
	protected void serializeMembers(SNCRLRequest value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
	}
}
