package de.obvara.pdf.xfa.model.template;

import de.obvara.pdf.xfa.model.XMLModelException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The XFA template "value" element of a field: it holds at most one content object whose element
 * name gives the data type.
 */
public class Value {

	private final Element element;

	public Value(Element element) {
		super();
		this.element = element;
	}

	/**
	 * The content object; a value without content is of type "text".
	 * 
	 * @throws XMLModelException
	 *             when the value holds more than one content object
	 */
	public ValueObject getDataType() throws XMLModelException {
		Element found = null;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Any element child counts, whatever its name; text and comment nodes are ignored.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (found != null) {
					throw new XMLModelException("value has more than one content object"); //$NON-NLS-1$
				}
				found = (Element) node;
			}
		}
		if (found == null) {
			// The "text" element is created in the value's namespace but never attached, so
			// changing it does not change the document.
			found = element.getOwnerDocument().createElementNS(element.getNamespaceURI(), "text"); //$NON-NLS-1$
		}
		return new ValueObject(found);
	}

	public Element getElement() {
		return element;
	}
}
