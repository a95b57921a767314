/*
 * Writes an ActionInvocation as JSON after the base widget members, adding the conversation
 * handle, the label and the embedded flag.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.widget.json.CommonWidgetSerializer;
import de.obvara.widget.json.WidgetModule;

import java.io.IOException;

public class InvocationSerializer extends
		CommonWidgetSerializer<ActionInvocation> {

	public InvocationSerializer(WidgetModule module) {
		super(module, ActionInvocation.class);
	}

	@Override
	protected void serializeMembers(ActionInvocation value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		// Without a conversation the field is still written, with a JSON null value.
		jgen.writeStringField("conversation",
				value.getConversation() == null ? null : value.getConversation()
						.getHandle());
		jgen.writeStringField("label", value.getLabel());
		jgen.writeBooleanField("embedded", value.isEmbedded());
	}

}
