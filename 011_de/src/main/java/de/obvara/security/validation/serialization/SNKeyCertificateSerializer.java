/*
 * Serializer for SNKeyCertificate nodes that adds nothing to SNCertificateSerializer. Its output
 * holds the common state fields, the certificate target and the certificate sub-state fields.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.node.SNKeyCertificate;

import java.io.IOException;

/**
 * A serializer for state nodes.
 */
public class SNKeyCertificateSerializer extends
		SNCertificateSerializer<SNKeyCertificate> {

	public SNKeyCertificateSerializer(ValidationNodeModule module) {
		super(module, SNKeyCertificate.class);
	}

	@Override
	protected void serializeMembers(SNKeyCertificate value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
	}
}
