package de.obvara.tools.dom4j;

import de.obvara.tools.infoset.AbstractAttribute;
import de.obvara.tools.infoset.AbstractElement;
import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * An {@link IElement} view of a dom4j {@link Element}.
 */
public class ElementElementAdapter extends AbstractElement {

	protected class AttributeAdapter extends AbstractAttribute {

		protected AttributeAdapter(String name) {
			super(ElementElementAdapter.this, name);
		}
	}

	private final Element element;

	private final IElement parent;

	public ElementElementAdapter(Element element, IElement parent) {
		super(false);
		this.element = element;
		this.parent = parent;
	}

	@Override
	public IAttribute attribute(String name) {
		if (element.attribute(name) == null) {
			return null;
		}
		return new AttributeAdapter(name);
	}

	@Override
	public Iterator<IAttribute> attributeIterator() {
		List<IAttribute> result = new ArrayList<>();
		for (Iterator<String> it = attributeNames(); it.hasNext();) {
			result.add(new AttributeAdapter(it.next()));
		}
		return result.iterator();
	}

	@Override
	public Iterator<String> attributeNames() {
		List<String> result = new ArrayList<>();
		for (Iterator<Attribute> it = element.attributeIterator(); it.hasNext();) {
			result.add(it.next().getName());
		}
		return result.iterator();
	}

	@Override
	protected Object basicGetAttributeData(IAttribute attribute, String name) {
		return element.attributeValue(name);
	}

	@Override
	protected Object basicGetAttributeRaw(IAttribute attribute, String name) {
		return element.attributeValue(name);
	}

	@Override
	protected String basicGetAttributeValue(IAttribute attribute, String name) {
		return element.attributeValue(name);
	}

	@Override
	protected void basicSetAttributeData(IAttribute attribute, String name,
			Object data) {
		basicSetAttributeValue(attribute, name, data == null ? null : String
				.valueOf(data));
	}

	@Override
	protected void basicSetAttributeRaw(IAttribute attribute, String name,
			Object raw) {
		basicSetAttributeData(attribute, name, raw);
	}

	@Override
	protected void basicSetAttributeValue(IAttribute attribute, String name,
			String value) {
		Attribute existing = element.attribute(name);
		if (value == null) {
			if (existing != null) {
				element.remove(existing);
			}
		} else {
			element.addAttribute(name, value);
		}
	}

	@Override
	public IElement element(String name) {
		Element child = element.element(name);
		return child == null ? null : new ElementElementAdapter(child, this);
	}

	@Override
	public Iterator<IElement> elementIterator() {
		List<IElement> result = new ArrayList<>();
		for (Iterator<Element> it = element.elementIterator(); it.hasNext();) {
			result.add(new ElementElementAdapter(it.next(), this));
		}
		return result.iterator();
	}

	@Override
	public Iterator<IElement> elementIterator(String name) {
		List<IElement> result = new ArrayList<>();
		for (Iterator<Element> it = element.elementIterator(name); it.hasNext();) {
			result.add(new ElementElementAdapter(it.next(), this));
		}
		return result.iterator();
	}

	/**
	 * The adapted dom4j element.
	 * 
	 * @return The element
	 */
	public Element getElement() {
		return element;
	}

	@Override
	public String getName() {
		return element.getName();
	}

	@Override
	public IElement getParent() {
		return parent;
	}

	@Override
	public String getText() {
		return element.getText();
	}

	@Override
	public IElement newElement(String name) {
		return new ElementElementAdapter(element.addElement(name), this);
	}

	@Override
	public void removeElement(IElement child) {
		if (child instanceof ElementElementAdapter) {
			element.remove(((ElementElementAdapter) child).getElement());
		}
	}

	@Override
	public void setName(String name) {
		element.setName(name);
	}

	@Override
	public void setText(String text) {
		element.setText(text);
	}
}
