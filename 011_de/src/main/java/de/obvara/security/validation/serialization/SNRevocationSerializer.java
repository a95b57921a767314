package de.obvara.security.validation.serialization;

import de.obvara.security.validation.node.SNRevocation;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;

/**
 * A common serializer for revocation state nodes (CRL, OCSP): adds the request states.
 * 
 * @param <T>
 *            The supported state node type
 */
public abstract class SNRevocationSerializer<T extends SNRevocation> extends CommonStateNodeSerializer<T> {

	public SNRevocationSerializer(ValidationNodeModule module, Class<T> type) {
		super(module, type);
	}

	@Override
	protected void serializeMembers(T value, JsonGenerator jgen) throws IOException {
		super.serializeMembers(value, jgen);
		// Always written, even when the list is null or empty; each node goes through its
		// registered serializer.
		jgen.writeObjectField("requestStates", value.getRequestStateNodes());
	}

}
