/*
 * Base serializer for certificate state nodes. It turns on the "target" field and fills it with a
 * DtoCertificate. After the common state fields it appends the node's sub-state nodes, reference
 * date and trust base.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.node.SNCertificate;

import java.io.IOException;

/**
 * A serializer for state nodes.
 * 
 * @param <T>
 *            The supported certificate state node type
 */
public abstract class SNCertificateSerializer<T extends SNCertificate> extends
		CommonStateNodeSerializer<T> {

	public SNCertificateSerializer(ValidationNodeModule module, Class type) {
		super(module, type);
	}

	@Override
	protected Object createTargetObject(T value, Object impl) {
		// Builds the target from the state's X509 certificate and ignores impl. A missing
		// certificate gives a null target, since DtoCertificate.create returns null.
		return DtoCertificate.create(value.getState().getX509Certificate());
	}

	@Override
	protected boolean isSerializeTarget() {
		return true;
	}

	@Override
	protected void serializeMembers(T value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		// Unlike messages and aspects, these sub-state fields are written whether or not the node
		// has them.
		jgen.writeObjectField("certificatePathState",
				value.getCertificatePathStateNode());
		jgen.writeObjectField("crlState", value.getCRLStateNode());
		jgen.writeObjectField("ocspState", value.getOCSPStateNode());
		jgen.writeObjectField("qcState", value.getQCStateNode());
		jgen.writeObjectField("signatureState", value.getSignatureStateNode());
		jgen.writeObjectField("validityPeriodState",
				value.getValidityPeriodStateNode());
		jgen.writeObjectField("referenceDate",
				getModule().formatDateTime(
						value.getState().getReferenceDate()));
		jgen.writeObjectField("trustBase", value.getState().getTrustBase());
	}
}
