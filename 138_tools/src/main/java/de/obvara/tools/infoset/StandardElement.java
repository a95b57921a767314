package de.obvara.tools.infoset;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.Args;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mutable in-memory {@link IElement} created by the {@link ElementFactory}.
 * <p>
 * Attribute values are stored raw; when the element belongs to a {@link StandardDocument} with a
 * string evaluator, string values are evaluated on read.
 */
public class StandardElement extends AbstractElement {

	/**
	 * A view by name: each call creates a new one, and reads and writes go straight to the
	 * element's map.
	 */
	protected class Attribute extends AbstractAttribute {

		protected Attribute(String name) {
			super(StandardElement.this, name);
		}
	}

	private final Map<String, Object> attributes = new LinkedHashMap<>();

	private final List<StandardElement> children = new ArrayList<>();

	private StandardDocument document;

	private String name;

	private StandardElement parent;

	private String text;

	public StandardElement(String name) {
		this(name, false);
	}

	public StandardElement(String name, boolean indexed) {
		super(indexed);
		this.name = name;
	}

	/**
	 * Append <code>child</code> (which is detached from its former parent).
	 */
	public void add(StandardElement child) {
		// An element has at most one parent; adding it here removes it from its former parent's
		// children.
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		child.parent = this;
		children.add(child);
	}

	@Override
	public IAttribute attribute(String name) {
		if (!attributes.containsKey(name)) {
			return null;
		}
		return new Attribute(name);
	}

	@Override
	public Iterator<IAttribute> attributeIterator() {
		List<IAttribute> result = new ArrayList<>();
		for (String key : attributes.keySet()) {
			result.add(new Attribute(key));
		}
		return result.iterator();
	}

	@Override
	public Iterator<String> attributeNames() {
		// A copy, so attributes can be added or removed while iterating.
		return new ArrayList<>(attributes.keySet()).iterator();
	}

	@Override
	protected Object basicGetAttributeData(IAttribute attribute, String name) {
		Object raw = attributes.get(name);
		// Only strings are evaluated; other objects come back exactly as stored.
		if (raw instanceof String) {
			return evaluate((String) raw);
		}
		return raw;
	}

	@Override
	protected Object basicGetAttributeRaw(IAttribute attribute, String name) {
		return attributes.get(name);
	}

	@Override
	protected String basicGetAttributeValue(IAttribute attribute, String name) {
		Object data = basicGetAttributeData(attribute, name);
		// The evaluated data as string, for example an Integer 5 gives "5".
		return data == null ? null : String.valueOf(data);
	}

	@Override
	protected void basicSetAttributeData(IAttribute attribute, String name, Object data) {
		// Null removes the key, so attribute(name) then returns null instead of an empty
		// attribute.
		if (data == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, data);
		}
	}

	@Override
	protected void basicSetAttributeRaw(IAttribute attribute, String name, Object raw) {
		// Raw, value and data all share the one map entry.
		basicSetAttributeData(attribute, name, raw);
	}

	@Override
	protected void basicSetAttributeValue(IAttribute attribute, String name, String value) {
		basicSetAttributeData(attribute, name, value);
	}

	@Override
	public IElement element(String name) {
		for (StandardElement child : children) {
			// The first match in insertion order wins.
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public Iterator<IElement> elementIterator() {
		// A copy, so children can be added or removed while iterating.
		return Collections.<IElement> unmodifiableList(new ArrayList<>(children)).iterator();
	}

	@Override
	public Iterator<IElement> elementIterator(String name) {
		List<IElement> result = new ArrayList<>();
		for (StandardElement child : children) {
			if (child.getName().equals(name)) {
				result.add(child);
			}
		}
		return result.iterator();
	}

	/**
	 * The string evaluator of the document, <code>null</code> if none.
	 */
	protected Object evaluate(String raw) {
		// Only StandardDocument.setRootElement sets a document, so the cast holds.
		StandardDocument doc = (StandardDocument) getDocument();
		IStringEvaluator evaluator = doc == null ? null : doc.getStringEvaluator();
		// Strings without '$' skip the evaluator, and so does any element outside a document.
		if (evaluator == null || raw.indexOf('$') < 0) {
			return raw;
		}
		try {
			Object result = evaluator.evaluate(raw, Args.create());
			// A null result or a failing evaluation falls back to the raw string.
			return result == null ? raw : result;
		} catch (Exception e) {
			return raw;
		}
	}

	@Override
	public IDocument getDocument() {
		// Only the root stores the document; every other element finds it by walking up.
		StandardElement root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		return root.document;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IElement getParent() {
		return parent;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public IElement newElement(String name) {
		StandardElement child = new StandardElement(name);
		add(child);
		return child;
	}

	@Override
	public void removeElement(IElement element) {
		// The parent link is cleared only if the element really was a child here.
		if (children.remove(element)) {
			((StandardElement) element).parent = null;
		}
	}

	/**
	 * Package visible: set and cleared only by StandardDocument.setRootElement.
	 */
	void setDocument(StandardDocument document) {
		this.document = document;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

}
