/*
 * Deserializes an ActionSpec from any JSON value. The value is read as a tree, converted by the
 * codec into plain Java objects such as maps, lists or scalars, and handed to ActionSpec.build,
 * which decides how to interpret that shape.
 */
package de.obvara.widget.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;

import de.obvara.widget.model.ActionSpec;

import java.io.IOException;

/**
 * Deserialize {@link ActionSpec}.
 */
public class ActionSpecDeserializer extends CommonWidgetDeserializer<ActionSpec> {

	public ActionSpecDeserializer(WidgetModule module) {
		super(module, ActionSpec.class);
	}

	@Override
	public ActionSpec deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		JsonNode node = (JsonNode) jp.getCodec().readTree(jp);
		Object jsonAction = jp.getCodec().treeToValue(node, Object.class);
		return ActionSpec.build(jsonAction);
	}
}
