/*
 * Writes a ClientAction as JSON: the base widget members first, then its factory name and its
 * arguments, converted with ArgTools.toArgs.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.cloudsuite.gears.action.ClientAction;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.widget.json.CommonWidgetSerializer;
import de.obvara.widget.json.WidgetModule;

import java.io.IOException;

public class ClientActionSerializer extends CommonWidgetSerializer<ClientAction> {

	public ClientActionSerializer(WidgetModule module) {
		super(module, ClientAction.class);
	}

	@Override
	protected void serializeMembers(ClientAction value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeStringField("factory", value.getFactory());
		IArgs definitions = value.getArgs();
		// A null or empty argument set leaves out the "args" field entirely instead of writing an
		// empty object.
		if (definitions != null && definitions.size() > 0) {
			jgen.writeObjectField("args", ArgTools.toArgs(definitions));
		}
	}

}
