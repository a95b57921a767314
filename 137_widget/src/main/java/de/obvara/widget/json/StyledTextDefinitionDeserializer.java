package de.obvara.widget.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.obvara.tools.jackson.JsonElementAdapter;
import de.obvara.widget.model.StyledTextDefinition;

import java.io.IOException;

/**
 * Deserialize {@link StyledTextDefinition}. <p> Accepts both a scalar text and a
 * stand-alone json object. <p> Note: currently, no plugins (polymorphic classnames)
 * are supported.
 */
public class StyledTextDefinitionDeserializer extends StdDeserializer<StyledTextDefinition> {

	public StyledTextDefinitionDeserializer() {
		super(StyledTextDefinition.class);
	}

	@Override
	public StyledTextDefinition deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		JsonNode node = (JsonNode) p.getCodec().readTree(p);
		// Objects are configured field by field; any other node is taken as plain text.
		if (node.isObject()) {
			StyledTextDefinition object = new StyledTextDefinition();
			try {
				object.configure(new JsonElementAdapter((ObjectNode) node));
				return object;
			} catch (Exception e) {
				// A wrapped Jackson error is rethrown unchanged; other failures become a mapping
				// error.
				if (e.getCause() instanceof JsonProcessingException) {
					throw (JsonProcessingException) e.getCause();
				}
				throw new JsonMappingException(p, "cannot create StyledTextDefinition", e);
			}
		}
		// a simple scalar definition of a text
		return StyledTextDefinition.create(node.asText());
	}

}
