/*
 * Serializer for SNAttributeCertificate nodes that adds nothing to SNCertificateSerializer. Its
 * output holds the common state fields, the certificate target and the certificate sub-state
 * fields.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.node.SNAttributeCertificate;

import java.io.IOException;

/**
 * A serializer for state nodes.
 */
public class SNAttributeCertificateSerializer extends
		SNCertificateSerializer<SNAttributeCertificate> {

	public SNAttributeCertificateSerializer(ValidationNodeModule module) {
		super(module, SNAttributeCertificate.class);
	}

	@Override
	protected void serializeMembers(SNAttributeCertificate value,
			JsonGenerator jgen) throws IOException {
		super.serializeMembers(value, jgen);
	}
}
