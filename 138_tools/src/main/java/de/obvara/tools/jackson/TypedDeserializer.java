package de.obvara.tools.jackson;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads a value written by {@link TypedSerializer}: {"type": class name,
 * "value": the value}. The class is loaded with the context class loader.
 */
public class TypedDeserializer extends JsonDeserializer<Object> {

	public TypedDeserializer() {
		super();
	}

	@Override
	public Object deserialize(JsonParser parser, DeserializationContext context)
			throws IOException {
		// The tree is read first because "type" and "value" may come in either order.
		JsonNode node = parser.getCodec().readTree(parser);
		if (node == null || node.isNull()) {
			return null;
		}
		JsonNode typeNode = node.get("type"); //$NON-NLS-1$
		JsonNode valueNode = node.get("value"); //$NON-NLS-1$
		if (typeNode == null || !typeNode.isTextual()) {
			// A missing or non-text type is passed to the context, which decides whether to throw
			// or give a value.
			return context.handleUnexpectedToken(Object.class, parser);
		}
		Class<?> clazz;
		try {
			// The context loader lets classes of the calling application be found. This class's
			// loader is used only when the thread has none.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = TypedDeserializer.class.getClassLoader();
			}
			// The class is loaded without running its static initializers.
			clazz = Class.forName(typeNode.asText(), false, loader);
		} catch (ClassNotFoundException e) {
			throw new IOException("unknown type '" + typeNode.asText() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The type is checked before the value, so an unknown class fails even when the value is
		// null.
		if (valueNode == null || valueNode.isNull()) {
			return null;
		}
		return parser.getCodec().treeToValue(valueNode, clazz);
	}
}
