package de.obvara.tools.serialize;

import java.util.HashMap;
import java.util.Map;

/**
 * The state shared by the serializers and deserializers of one
 * serialization: the streams (in subclasses) and named attributes.
 */
public abstract class SerializationContext {

	/**
	 * A plain HashMap: access is not synchronized, and a null value reads back the same as a
	 * missing attribute.
	 */
	private final Map<String, Object> attributes = new HashMap<>();

	protected SerializationContext() {
		super();
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
