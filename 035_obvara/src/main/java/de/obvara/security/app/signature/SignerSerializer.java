/*
 * Writes a CommonSigner as a JSON object. The issuer and subject distinguished names come from its
 * certificate, each wrapped in a map under "dn", and the signature evidence follows them.
 */
package de.obvara.security.app.signature;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.tools.collection.MapTools;

import java.io.IOException;

public class SignerSerializer extends StdSerializer<CommonSigner> {

	public SignerSerializer() {
		super(CommonSigner.class);
	}

	@Override
	public void serialize(CommonSigner value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeStartObject();
		IX509PublicKeyCertificate certificate = value.getCertificate();
		// Without a certificate, the object holds only signatureEvidence.
		if (certificate != null) {
			X500SimpleName issuer = new X500SimpleName(certificate.getIssuerX500Principal());
			X500SimpleName subject = new X500SimpleName(certificate.getSubjectX500Principal());
			gen.writeObjectField("issuer", MapTools //
					.builder() //
					.put("dn", issuer.getDistinguishedName()) //
					.build()); //
			gen.writeObjectField("subject", MapTools //
					.builder() //
					.put("dn", subject.getDistinguishedName()) //
					.build()); //
		}
		// Written after issuer and subject, and written whether or not a certificate exists.
		gen.writeObjectField("signatureEvidence", value.getSignatureEvidence());
		gen.writeEndObject();
	}

}
