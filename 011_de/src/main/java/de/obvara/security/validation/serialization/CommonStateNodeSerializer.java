/*
 * Base for serializers of validation state nodes: the final serialize wraps serializeMembers in
 * one JSON object, and subclasses extend serializeMembers after calling super. The common fields
 * come from the node and its IValidationState. A subclass turns on the "target" field through
 * isSerializeTarget and picks its content by overriding createTargetObject.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;

import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.CommonStateNode;

import java.io.IOException;

/**
 * A serializer for state nodes.
 * 
 * @param <T>
 *            The supported state node type
 */
public abstract class CommonStateNodeSerializer<T extends CommonStateNode>
		extends CommonValidationSerializer<T> {

	public CommonStateNodeSerializer(ValidationNodeModule module, Class<T> type) {
		super(module, type);
	}

	/**
	 * By default the target is shown only as the class name of the validation target's
	 * implementation, read again from the node's state rather than from impl.
	 */
	protected Object createTargetObject(T value, Object impl) {
		return value.getState().getValidationTarget().getImpl().getClass()
				.getName();
	}

	protected boolean isSerializeTarget() {
		return false;
	}

	@Override
	public final void serialize(T value, JsonGenerator jgen,
			SerializerProvider provider) throws IOException,
			JsonProcessingException {
		jgen.writeStartObject();
		serializeMembers(value, jgen);
		jgen.writeEndObject();
	}

	protected void serializeMembers(T value, JsonGenerator jgen)
			throws IOException {
		IValidationState state = value.getState();
		jgen.writeStringField("type", value.getClass().getName());
		jgen.writeObjectField("validationDate", getModule().formatDateTime(
				value.getState().getValidationTime()));
		jgen.writeStringField("state",
				IValidationState.getStateLabel(state.getState()));
		jgen.writeStringField("severity",
				IValidationState.getSeverityLabel(state.getSeverity()));
		jgen.writeStringField("icon", value.getIconName());
		jgen.writeStringField("label", value.getLabel());
		jgen.writeStringField("description", value.getDescription());
		jgen.writeStringField("messagePrimary", value.getPrimaryMessage());
		jgen.writeBooleanField("hasWarnings", value.hasWarnings());
		// Messages and aspect states are left out when empty rather than written as empty arrays.
		if (state.getMessages().size() > 0) {
			jgen.writeObjectField("messages", state.getMessages());
		}
		if (isSerializeTarget()) {
			// This null check matters because the default createTargetObject dereferences the
			// validation target.
			if (state.getValidationTarget() != null) {
				Object impl = value.getState().getValidationTarget().getImpl();
				jgen.writeObjectField("target", createTargetObject(value, impl));
			}
		}
		if (state.getAspects().size() > 0) {
			jgen.writeObjectField("aspectStates", value.getAspectNodes());
		}
	}
}
