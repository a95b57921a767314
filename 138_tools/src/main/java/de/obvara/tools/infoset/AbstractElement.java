package de.obvara.tools.infoset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for {@link IElement} implementations. Attribute state is accessed through the
 * <code>basic...</code> methods, which {@link AbstractAttribute} calls; the modifying operations
 * throw {@link UnsupportedOperationException} unless a subclass supports them.
 */
public abstract class AbstractElement implements IElement {

	private final boolean indexed;

	protected AbstractElement(boolean indexed) {
		super();
		this.indexed = indexed;
	}

	@Override
	public String asXML() {
		return ElementTools.toXML(this);
	}

	@Override
	public String attributeTemplate(String name) {
		IAttribute attribute = attribute(name);
		if (attribute == null) {
			return null;
		}
		Object raw = attribute.getRaw();
		// The template is the raw form as a string; null when the attribute is absent or has no
		// raw form.
		return raw == null ? null : String.valueOf(raw);
	}

	@Override
	public String attributeValue(String name, String dflt) {
		IAttribute attribute = attribute(name);
		if (attribute == null) {
			return dflt;
		}
		String value = attribute.getValue();
		// A present attribute without a value also gives dflt.
		return value == null ? dflt : value;
	}

	protected abstract Object basicGetAttributeData(IAttribute attribute, String name);

	protected abstract Object basicGetAttributeRaw(IAttribute attribute, String name);

	protected abstract String basicGetAttributeValue(IAttribute attribute, String name);

	protected abstract void basicSetAttributeData(IAttribute attribute, String name, Object data);

	protected abstract void basicSetAttributeRaw(IAttribute attribute, String name, Object raw);

	protected abstract void basicSetAttributeValue(IAttribute attribute, String name, String value);

	@Override
	public IDocument getDocument() {
		// Defaults for an element without a document, parent or text; subclasses override these as
		// needed.
		return null;
	}

	@Override
	public IElement getParent() {
		return null;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public boolean hasAttribute(String name) {
		return attribute(name) != null;
	}

	@Override
	public boolean hasAttributes() {
		// Relies on attributeNames, which subclasses must keep consistent with attribute().
		return attributeNames().hasNext();
	}

	@Override
	public boolean hasElements() {
		return elementIterator().hasNext();
	}

	@Override
	public boolean hasElements(String name) {
		return elementIterator(name).hasNext();
	}

	@Override
	public boolean isIndexed() {
		return indexed;
	}

	@Override
	public IElement newElement(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IElement newElementMapped(String name) {
		// Without a mapped variant, a mapped element is a plain new element.
		return newElement(name);
	}

	@Override
	public Iterator<INode> nodeIterator() {
		// Attributes come before child elements; the list is a snapshot, so later changes do not
		// affect the iteration.
		List<INode> result = new ArrayList<>();
		for (Iterator<IAttribute> it = attributeIterator(); it.hasNext();) {
			result.add(it.next());
		}
		for (Iterator<IElement> it = elementIterator(); it.hasNext();) {
			result.add(it.next());
		}
		return result.iterator();
	}

	@Override
	public void removeElement(IElement element) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setAttributeTemplate(String name, String template) {
		// For a name not yet present the attribute is null, and the basic setter must work by name
		// alone.
		IAttribute attribute = attribute(name);
		basicSetAttributeRaw(attribute, name, template);
	}

	@Override
	public void setAttributeValue(String name, String value) {
		IAttribute attribute = attribute(name);
		basicSetAttributeValue(attribute, name, value);
	}

	@Override
	public void setName(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setText(String text) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return asXML();
	}

}
