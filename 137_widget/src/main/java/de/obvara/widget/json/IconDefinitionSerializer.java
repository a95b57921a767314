/*
 * Serializes an IconDefinition by having it write into a fresh ObjectNode through
 * JsonElementAdapter. The node is then written as a tree, so the output is always an object, and
 * any failure is rethrown as an IOException.
 */
package de.obvara.widget.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.obvara.tools.jackson.JsonElementAdapter;
import de.obvara.widget.model.IconDefinition;

import java.io.IOException;

public class IconDefinitionSerializer extends StdSerializer<IconDefinition> {

	public IconDefinitionSerializer() {
		super(IconDefinition.class);
	}

	@Override
	public void serialize(IconDefinition value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		ObjectNode node = (ObjectNode) gen.getCodec().createObjectNode();
		try {
			value.serialize(new JsonElementAdapter(node));
		} catch (Exception ex) {
			throw new IOException(ex);
		}
		gen.writeTree(node);
	}

}
