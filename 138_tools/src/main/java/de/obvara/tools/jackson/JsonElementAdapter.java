package de.obvara.tools.jackson;

import de.obvara.tools.infoset.AbstractAttribute;
import de.obvara.tools.infoset.AbstractElement;
import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * An {@link IElement} view of a Jackson {@link ObjectNode}: fields with
 * scalar values are attributes, fields with object values are child
 * elements; an array of objects gives one child element per object.
 */
public class JsonElementAdapter extends AbstractElement {

	/**
	 * Holds only the name; each read or write goes to the node.
	 */
	protected class Attribute extends AbstractAttribute {

		protected Attribute(String name) {
			super(JsonElementAdapter.this, name);
		}
	}

	private final ObjectNode node;

	private final IElement parent;

	private String name;

	public JsonElementAdapter(ObjectNode node) {
		this(node, null, "object"); //$NON-NLS-1$
	}

	public JsonElementAdapter(ObjectNode node, IElement parent, String name) {
		super(false);
		this.node = node;
		this.parent = parent;
		this.name = name;
	}

	@Override
	public IAttribute attribute(String attributeName) {
		JsonNode value = node.get(attributeName);
		// A missing field or an object or array value gives null. A JSON null counts as scalar, so
		// it gives an attribute whose value is null.
		if (!isScalar(value)) {
			return null;
		}
		return new Attribute(attributeName);
	}

	@Override
	public Iterator<IAttribute> attributeIterator() {
		List<IAttribute> result = new ArrayList<>();
		// The list is a snapshot, so later changes to the node do not affect this iterator.
		for (Iterator<String> it = attributeNames(); it.hasNext();) {
			result.add(new Attribute(it.next()));
		}
		return result.iterator();
	}

	@Override
	public Iterator<String> attributeNames() {
		List<String> result = new ArrayList<>();
		for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it
				.hasNext();) {
			Map.Entry<String, JsonNode> field = it.next();
			if (isScalar(field.getValue())) {
				result.add(field.getKey());
			}
		}
		return result.iterator();
	}

	@Override
	protected Object basicGetAttributeData(IAttribute attribute,
			String attributeName) {
		return basicGetAttributeValue(attribute, attributeName);
	}

	@Override
	protected Object basicGetAttributeRaw(IAttribute attribute,
			String attributeName) {
		return basicGetAttributeValue(attribute, attributeName);
	}

	@Override
	protected String basicGetAttributeValue(IAttribute attribute,
			String attributeName) {
		JsonNode value = node.get(attributeName);
		// A missing field and a JSON null both read as null. Other scalars read as text, e.g. 42
		// as "42" and true as "true".
		if (value == null || value.isNull()) {
			return null;
		}
		return value.asText();
	}

	@Override
	protected void basicSetAttributeData(IAttribute attribute,
			String attributeName, Object data) {
		// Every value is stored as a JSON string, so its type is lost: 42 is written as "42".
		basicSetAttributeValue(attribute, attributeName,
				data == null ? null : String.valueOf(data));
	}

	@Override
	protected void basicSetAttributeRaw(IAttribute attribute,
			String attributeName, Object raw) {
		basicSetAttributeData(attribute, attributeName, raw);
	}

	@Override
	protected void basicSetAttributeValue(IAttribute attribute,
			String attributeName, String value) {
		// null removes the field instead of writing a JSON null.
		if (value == null) {
			node.remove(attributeName);
		} else {
			node.put(attributeName, value);
		}
	}

	@Override
	public IElement element(String elementName) {
		Iterator<IElement> it = elementIterator(elementName);
		// If a field holds an array, the first object in the array is returned.
		return it.hasNext() ? it.next() : null;
	}

	@Override
	public Iterator<IElement> elementIterator() {
		List<IElement> result = new ArrayList<>();
		for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it
				.hasNext();) {
			Map.Entry<String, JsonNode> field = it.next();
			addElements(result, field.getKey(), field.getValue());
		}
		return result.iterator();
	}

	@Override
	public Iterator<IElement> elementIterator(String elementName) {
		List<IElement> result = new ArrayList<>();
		addElements(result, elementName, node.get(elementName));
		return result.iterator();
	}

	private void addElements(List<IElement> result, String elementName,
			JsonNode value) {
		// Scalars, and non-object items of an array, give no element. Child adapters wrap the same
		// nodes, so a change made through a child changes this tree.
		if (value instanceof ObjectNode) {
			result.add(new JsonElementAdapter((ObjectNode) value, this,
					elementName));
		} else if (value instanceof ArrayNode) {
			for (JsonNode item : value) {
				if (item instanceof ObjectNode) {
					result.add(new JsonElementAdapter((ObjectNode) item, this,
							elementName));
				}
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The adapted node.
	 * 
	 * @return The node
	 */
	public ObjectNode getNode() {
		return node;
	}

	@Override
	public IElement getParent() {
		return parent;
	}

	private boolean isScalar(JsonNode value) {
		// Only a missing field is false here; a JSON null is scalar.
		return value != null && !value.isContainerNode();
	}

	@Override
	public IElement newElement(String elementName) {
		JsonNode existing = node.get(elementName);
		ObjectNode child;
		// A second child of the same name turns the field into an array: {"a":{...}} becomes
		// {"a":[{...},{}]}. A scalar value in the field is replaced by the new object.
		if (existing instanceof ArrayNode) {
			child = ((ArrayNode) existing).addObject();
		} else if (existing instanceof ObjectNode) {
			ArrayNode array = node.arrayNode();
			// The existing object goes first, so the children keep their order.
			array.add(existing);
			child = array.addObject();
			node.set(elementName, array);
		} else {
			child = node.putObject(elementName);
		}
		return new JsonElementAdapter(child, this, elementName);
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
