package de.obvara.tools.infoset;

import java.util.Iterator;

/**
 * An element of an infoset: a named node with attributes, child elements and text.
 * <p>
 * Attribute values may be templates that are evaluated by the string evaluator of the
 * {@link IDocument} the element belongs to.
 */
public interface IElement extends INode {

	/**
	 * The attribute <code>name</code>, <code>null</code> if it is not present.
	 */
	public IAttribute attribute(String name);

	/**
	 * An iterator over all attributes.
	 */
	public Iterator<IAttribute> attributeIterator();

	/**
	 * An iterator over the names of all attributes.
	 */
	public Iterator<String> attributeNames();

	/**
	 * The raw (unevaluated) value of attribute <code>name</code>, <code>null</code> if it is not
	 * present.
	 */
	public String attributeTemplate(String name);

	/**
	 * The (evaluated) value of attribute <code>name</code>, <code>null</code> if it is not
	 * present.
	 */
	default public String attributeValue(String name) {
		// Delegates with a null default, so an absent attribute reads as null, not as an empty
		// string.
		return attributeValue(name, null);
	}

	/**
	 * The (evaluated) value of attribute <code>name</code>, <code>dflt</code> if it is not
	 * present.
	 */
	public String attributeValue(String name, String dflt);

	/**
	 * This element as XML text.
	 */
	public String asXML();

	/**
	 * The first child element named <code>name</code>, <code>null</code> if there is none.
	 */
	public IElement element(String name);

	/**
	 * An iterator over all child elements.
	 */
	public Iterator<IElement> elementIterator();

	/**
	 * An iterator over the child elements named <code>name</code>.
	 */
	public Iterator<IElement> elementIterator(String name);

	/**
	 * The document this element belongs to, <code>null</code> if none.
	 */
	public IDocument getDocument();

	/**
	 * The parent element, <code>null</code> for a root element.
	 */
	public IElement getParent();

	/**
	 * The text content.
	 */
	public String getText();

	/**
	 * True if the attribute is present, even if its value would evaluate to an empty string.
	 */
	public boolean hasAttribute(String name);

	public boolean hasAttributes();

	/**
	 * True if there is at least one child element.
	 */
	public boolean hasElements();

	/**
	 * True if at least one child element is named name.
	 */
	public boolean hasElements(String name);

	/**
	 * <code>true</code> if the child elements form a list (their names carry no meaning).
	 */
	public boolean isIndexed();

	/**
	 * Append a new child element named <code>name</code>.
	 */
	public IElement newElement(String name);

	/**
	 * Append a new child element named <code>name</code> that is mapped by its name (not part of
	 * a list).
	 */
	public IElement newElementMapped(String name);

	/**
	 * An iterator over all attributes and child elements.
	 */
	public Iterator<INode> nodeIterator();

	/**
	 * Remove the child element <code>element</code>.
	 */
	public void removeElement(IElement element);

	/**
	 * Set the raw value of attribute <code>name</code>; <code>null</code> removes the attribute.
	 */
	public void setAttributeTemplate(String name, String template);

	/**
	 * Set the value of attribute <code>name</code>; <code>null</code> removes the attribute.
	 */
	public void setAttributeValue(String name, String value);

	/**
	 * In StandardElement names are compared at lookup time, so a renamed child is found by
	 * element(String) under its new name.
	 */
	public void setName(String name);

	/**
	 * In StandardElement the text is stored as given; null is allowed and returned by getText.
	 */
	public void setText(String text);

}
