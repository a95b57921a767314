package de.obvara.pdf.xfa.model.template;

import org.w3c.dom.Element;

/**
 * The content object of an XFA template "value" element (date, dateTime, decimal, float,
 * integer, text, time, ...); its type is given by the element name.
 */
public class ValueObject {

	private final Element element;

	public ValueObject(Element element) {
		super();
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	/**
	 * The type name (the element's local name).
	 */
	public String getType() {
		// getLocalName is null for nodes made without namespaces. The node name then includes any
		// prefix, as in "t:date", which none of the checks below match.
		String name = element.getLocalName();
		return name == null ? element.getNodeName() : name;
	}

	/**
	 * The text content of the object.
	 */
	public String getValue() {
		// The text of all descendant text nodes joined together, or "" for an empty element.
		return element.getTextContent();
	}

	/**
	 * Comparisons are case sensitive: "dateTime" matches isTypeDateTime, while "datetime" matches
	 * none.
	 */
	public boolean isTypeDate() {
		return "date".equals(getType()); //$NON-NLS-1$
	}

	public boolean isTypeDateTime() {
		return "dateTime".equals(getType()); //$NON-NLS-1$
	}

	public boolean isTypeDecimal() {
		return "decimal".equals(getType()); //$NON-NLS-1$
	}

	public boolean isTypeFloat() {
		return "float".equals(getType()); //$NON-NLS-1$
	}

	public boolean isTypeInteger() {
		return "integer".equals(getType()); //$NON-NLS-1$
	}

	public boolean isTypeText() {
		return "text".equals(getType()); //$NON-NLS-1$
	}

	public boolean isTypeTime() {
		return "time".equals(getType()); //$NON-NLS-1$
	}
}
