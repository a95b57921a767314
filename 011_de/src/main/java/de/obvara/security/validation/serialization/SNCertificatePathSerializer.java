/*
 * Writes an SNCertificatePath node as the common state node object, extended by its certificate
 * state nodes, the trust base and the validation model name.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.node.SNCertificatePath;

import java.io.IOException;

/**
 * A serializer for state nodes.
 */
public class SNCertificatePathSerializer extends
		CommonStateNodeSerializer<SNCertificatePath> {

	public SNCertificatePathSerializer(ValidationNodeModule module) {
		super(module, SNCertificatePath.class);
	}

	@Override
	protected void serializeMembers(SNCertificatePath value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		// The certificate state nodes go through the codec, so each is written by the serializer
		// it has for that node type.
		jgen.writeObjectField("certificateStates",
				value.getCertificateStateNodes());
		jgen.writeObjectField("trustBase", value.getState().getTrustBase());
		jgen.writeStringField("validationModel", value.getState()
				.getValidationModel());
	}
}
