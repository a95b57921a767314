/*
 * Writes a DtoCertificate as a JSON object that starts with a "type" field, because
 * isSerializeType is true. After it come the naming, validity, key size, attribute, extension and
 * fingerprint fields.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * A serializer for certificate representations.
 */
public class DtoCertificateSerializer extends
		CommonDtoSerializer<DtoCertificate> {

	public DtoCertificateSerializer(ValidationNodeModule module) {
		super(module, DtoCertificate.class);
	}

	@Override
	protected boolean isSerializeType() {
		return true;
	}

	@Override
	protected void serializeMembers(DtoCertificate value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeStringField("serialNumber", value.getSerialNumber());
		jgen.writeStringField("subject", value.getSubject());
		jgen.writeStringField("subjectLabel", value.getSubjectLabel());
		jgen.writeStringField("issuer", value.getIssuer());
		jgen.writeStringField("issuerLabel", value.getIssuerLabel());
		// Validity dates go through the module's formatDateTime, the same formatter the state node
		// serializers use for their dates.
		jgen.writeStringField("notAfter",
				getModule().formatDateTime(value.getNotAfter()));
		jgen.writeStringField("notBefore",
				getModule().formatDateTime(value.getNotBefore()));
		jgen.writeNumberField("keyBitSize", value.getKeyBitSize());
		// The Base64 certificate is written only when the module's isAddEncodedValues is on;
		// otherwise the field is absent.
		if (getModule().isAddEncodedValues()) {
			jgen.writeStringField("encoded", value.getEncoded());
		}
		jgen.writeObjectField("attributes", value.getAttributes());
		jgen.writeObjectField("extensions", value.getExtensions());
		jgen.writeObjectField("fingerprint", value.getFingerprint());
	}
}
