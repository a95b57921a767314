package de.obvara.security.validation.serialization;

import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.node.SNRevocationRequest;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;

/**
 * A common serializer for revocation request state nodes: origin, revocation state, date and
 * reason, and the states of the responder's certificate and signature.
 * 
 * @param <T>
 *            The supported state node type
 */
public abstract class SNRevocationRequestSerializer<T extends SNRevocationRequest> extends
		CommonStateNodeSerializer<T> {

	public SNRevocationRequestSerializer(ValidationNodeModule module, Class<T> type) {
		super(module, type);
	}

	@Override
	protected void serializeMembers(T value, JsonGenerator jgen) throws IOException {
		// The common members are written first, so these fields follow them in the same JSON
		// object.
		super.serializeMembers(value, jgen);
		IVSRevocationRequest state = value.getState();
		jgen.writeObjectField("origin", state.getOrigin());
		// Always written; a null state is written as JSON null.
		jgen.writeStringField("revocationState", state.getRevocationState());
		// date and reason are only there for a revoked certificate
		if (state.getRevocationDate() != null) {
			// Formatted by the module as ISO-8601 text in UTC.
			jgen.writeObjectField("revocationDate", getModule().formatDateTime(state.getRevocationDate()));
			jgen.writeStringField("revocationReason", state.getRevocationReasonAsString());
		}
		// Absent nodes are left out of the output entirely rather than written as null.
		if (value.getCertificateStateNode() != null) {
			jgen.writeObjectField("certificateState", value.getCertificateStateNode());
		}
		if (value.getSignatureStateNode() != null) {
			jgen.writeObjectField("signatureState", value.getSignatureStateNode());
		}
	}

}
