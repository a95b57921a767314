/*
 * Builds a WidgetDefinition from a JSON object in four steps. It configures from the whole node
 * with a StandardWidgetDefinitionFactory, loads the 'callbacks' object, applies top-level 'on-'
 * fields as further callbacks, and loads the 'properties' object as a map. Every callback value is
 * turned into an ActionSpec through the codec.
 */
package de.obvara.widget.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.obvara.tools.jackson.JsonElementAdapter;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.StandardWidgetDefinitionFactory;
import de.obvara.widget.model.WidgetDefinition;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WidgetDefinitionDeserializer extends CommonWidgetDeserializer<WidgetDefinition> {

	public WidgetDefinitionDeserializer(WidgetModule module) {
		super(module, WidgetDefinition.class);
	}

	@Override
	public WidgetDefinition deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		JsonNode node = (JsonNode) jp.getCodec().readTree(jp);
		try {
			WidgetDefinition result = new WidgetDefinition();
			result.setFactory(new StandardWidgetDefinitionFactory());
			// A non-object JSON value fails this cast inside the try and is reported as a
			// JsonMappingException.
			result.configure(new JsonElementAdapter((ObjectNode) node));
			// Jackson's with returns the existing object, or adds an empty one when the field is
			// missing, so deserializeCallbacks always gets a node; this happens after configure
			// has read the node.
			JsonNode nodeCallbacks = node.with("callbacks");
			result.setCallbacks(deserializeCallbacks(jp, ctxt, (ObjectNode) nodeCallbacks));
			Iterator<Map.Entry<String, JsonNode>> itFields = node.fields();
			while (itFields.hasNext()) {
				Map.Entry<String, JsonNode> field = itFields.next();
				String key = field.getKey();
				String callbackName = null;
				// For example, 'on-click' yields callback 'click', while a key of just 'on-'
				// yields an empty name.
				if (key.startsWith("on-")) {
					callbackName = key.substring(3);
				}
				if (callbackName != null) {
					JsonNode actionNode = field.getValue();
					Object action = jp.getCodec().treeToValue(actionNode, ActionSpec.class);
					// Runs after setCallbacks, so these entries are set once the 'callbacks' map
					// has been installed.
					result.setCallback(callbackName, action);
				}
			}
			JsonNode nodeProperties = node.with("properties");
			result.setProperties(deserializeProperties(jp, ctxt, (ObjectNode) nodeProperties));
			return result;
		} catch (Exception e) {
			// A JsonProcessingException wrapped as the cause is rethrown as is; any other failure
			// is wrapped in a new JsonMappingException.
			if (e.getCause() instanceof JsonProcessingException) {
				throw (JsonProcessingException) e.getCause();
			}
			throw new JsonMappingException(jp, "cannot create WidgetDefinition", e);
		}
	}

	protected Map<String, Object> deserializeCallbacks(JsonParser jp, DeserializationContext ctxt, ObjectNode node) throws JsonProcessingException {
		Map<String, Object> callbacks = new HashMap<>();
		Iterator<Map.Entry<String, JsonNode>> itFields = node.fields();
		while (itFields.hasNext()) {
			Map.Entry<String, JsonNode> field = itFields.next();
			String callback = field.getKey();
			JsonNode actionNode = field.getValue();
			Object action = jp.getCodec().treeToValue(actionNode, ActionSpec.class);
			callbacks.put(callback, action);
		}
		return callbacks;
	}

	protected Map<String, Object> deserializeProperties(JsonParser jp, DeserializationContext ctxt, ObjectNode node) throws JsonProcessingException {
		return (Map<String, Object>) jp.getCodec().treeToValue(node, Map.class);
	}
}
