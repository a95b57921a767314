/*
 * Serializes a WidgetDefinition by letting the definition write itself into an empty Jackson
 * ObjectNode through a JsonElementAdapter, then emitting that tree to the generator.
 */
package de.obvara.widget.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.obvara.tools.jackson.JsonElementAdapter;
import de.obvara.widget.model.WidgetDefinition;

import java.io.IOException;

/**
 * Serialize a {@link WidgetDefinition} to JSON.
 */
public class WidgetDefinitionSerializer extends CommonWidgetSerializer<WidgetDefinition> {

	public WidgetDefinitionSerializer(WidgetModule module) {
		super(module, WidgetDefinition.class);
	}

	@Override
	public void serialize(WidgetDefinition value, JsonGenerator gen, SerializerProvider serializers)
			throws IOException, JsonProcessingException {
		ObjectNode node = (ObjectNode) gen.getCodec().createObjectNode();
		try {
			value.serialize(new JsonElementAdapter(node));
		} catch (Exception ex) {
			// Any failure in the definition's own serialization is rethrown wrapped in an
			// IOException, the exception type Jackson expects from serialize.
			throw new IOException(ex);
		}
		// The tree is written only after the definition has finished filling it, so a failure
		// writes nothing.
		gen.writeTree(node);
	}

}
