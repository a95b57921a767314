package de.obvara.widget.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.obvara.tools.jackson.JsonElementAdapter;
import de.obvara.widget.model.IconDefinition;

import java.io.IOException;

/**
 * Deserialize {@link IconDefinition}. <p> Accepts both a scalar descriptor and a
 * stand-alone json object. <p> Note: currently, no plugins (polymorphic classnames)
 * are supported.
 */
public class IconDefinitionDeserializer extends StdDeserializer<IconDefinition> {

	public IconDefinitionDeserializer() {
		super(IconDefinition.class);
	}

	@Override
	public IconDefinition deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		JsonNode node = (JsonNode) p.getCodec().readTree(p);
		// Objects are configured field by field; any other node, including arrays, is read as a
		// descriptor string.
		if (node.isObject()) {
			IconDefinition object = new IconDefinition();
			try {
				object.configure(new JsonElementAdapter((ObjectNode) node));
				return object;
			} catch (Exception e) {
				// A wrapped Jackson error is rethrown as is so the parser location is kept;
				// anything else becomes a mapping error.
				if (e.getCause() instanceof JsonProcessingException) {
					throw (JsonProcessingException) e.getCause();
				}
				throw new JsonMappingException(p, "cannot create IconDefinition", e);
			}
		}
		// a simple scalar definition of an icon
		return IconDefinition.create(node.asText());
	}

}
