package de.obvara.pdf.xfa.model.template;

import de.obvara.pdf.xfa.model.XMLModelException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XFA template "field" element.
 */
public class Field {

	private static final String ELEMENT_VALUE = "value"; //$NON-NLS-1$

	private final Element element;

	public Field(Element element) {
		super();
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	/**
	 * The field name ("name" attribute), or null.
	 */
	public String getName() {
		// The DOM gives "" for a missing attribute, so a missing name and an empty name both
		// return null.
		String name = element.getAttribute("name"); //$NON-NLS-1$
		return name.isEmpty() ? null : name;
	}

	/**
	 * The "value" child, or null when the field has none.
	 * 
	 * @throws XMLModelException
	 *             when the field has more than one value
	 */
	public Value getValue() throws XMLModelException {
		Element found = null;
		// Only direct element children count. The local name is used when the DOM is namespace
		// aware, otherwise the node name; the namespace is not checked.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String name = node.getLocalName() == null ? node.getNodeName() : node.getLocalName();
			if (ELEMENT_VALUE.equals(name)) {
				// A second value is rejected rather than one of them being picked.
				if (found != null) {
					throw new XMLModelException("field has more than one value"); //$NON-NLS-1$
				}
				found = (Element) node;
			}
		}
		return found == null ? null : new Value(found);
	}
}
