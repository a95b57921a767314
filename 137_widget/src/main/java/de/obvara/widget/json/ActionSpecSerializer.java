/*
 * Serializes an ActionSpec by letting it write itself into a fresh ObjectNode through
 * JsonElementAdapter and then emitting that node, so the output is always a JSON object.
 */
package de.obvara.widget.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.obvara.tools.jackson.JsonElementAdapter;
import de.obvara.widget.model.ActionSpec;

import java.io.IOException;

public class ActionSpecSerializer extends CommonWidgetSerializer<ActionSpec> {

	public ActionSpecSerializer(WidgetModule module) {
		super(module, ActionSpec.class);
	}

	@Override
	public void serialize(ActionSpec value, JsonGenerator gen, SerializerProvider provider) throws IOException, JsonProcessingException {
		ObjectNode node = (ObjectNode) gen.getCodec().createObjectNode();
		try {
			value.serialize(new JsonElementAdapter(node));
		} catch (Exception ex) {
			// Any failure of the spec's own serialization is wrapped so that it surfaces through
			// Jackson's IOException contract.
			throw new IOException(ex);
		}
		gen.writeTree(node);
	}

}
