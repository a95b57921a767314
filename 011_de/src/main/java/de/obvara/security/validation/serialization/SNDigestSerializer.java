/*
 * Writes an SNDigest node as the common state node object plus the digest algorithm spec. When
 * enabled, it also adds the calculated and reference digest values.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.node.SNDigest;

import java.io.IOException;
import java.util.Base64;

/**
 * A serializer for state nodes.
 */
public class SNDigestSerializer extends CommonStateNodeSerializer<SNDigest> {

	public SNDigestSerializer(ValidationNodeModule module) {
		super(module, SNDigest.class);
	}

	@Override
	protected void serializeMembers(SNDigest value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeObjectField("algorithm", value.getState().getAlgorithmSpec());
		byte[] calculatedDigest = value.getState().getCalculatedDigest();
		// Each digest is Base64-encoded only when the module's isAddEncodedValues is on and that
		// digest is present, so either may appear without the other.
		if (getModule().isAddEncodedValues() && calculatedDigest != null) {
			jgen.writeStringField("calculatedDigest", Base64.getEncoder()
					.encodeToString(calculatedDigest));
		}
		byte[] referenceDigest = value.getState().getReferenceDigest();
		if (getModule().isAddEncodedValues() && referenceDigest != null) {
			jgen.writeStringField("referenceDigest", Base64.getEncoder()
					.encodeToString(referenceDigest));
		}
	}
}
