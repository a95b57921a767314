// Stand-in for the XMP library class org.cyvitro.xmp.pdfa.PropertyPDFAProperty (served by no
// registry): one property description (pdfaProperty:*) of a PDF/A extension schema.
package org.cyvitro.xmp.pdfa;

import org.w3c.dom.Element;

/**
 * The description of one property of an extension schema: an rdf:li with pdfaProperty:name,
 * pdfaProperty:valueType, pdfaProperty:category and pdfaProperty:description.
 */
public class PropertyPDFAProperty {

	private final Element element;

	public PropertyPDFAProperty(Element element) {
		this.element = element;
	}

	protected String get(String qname) {
		Element child = XMPSchemaPDFAExtension.child(element, qname);
		return child == null ? null : child.getTextContent();
	}

	public String getCategory() {
		return get("pdfaProperty:category"); //$NON-NLS-1$
	}

	public String getDescription() {
		return get("pdfaProperty:description"); //$NON-NLS-1$
	}

	public Element getElement() {
		return element;
	}

	public String getName() {
		return get("pdfaProperty:name"); //$NON-NLS-1$
	}

	public String getValueType() {
		return get("pdfaProperty:valueType"); //$NON-NLS-1$
	}

	protected void set(String qname, String value) {
		Element child = XMPSchemaPDFAExtension.child(element, qname);
		if (child == null) {
			child = element.getOwnerDocument().createElement(qname);
			element.appendChild(child);
		}
		child.setTextContent(value);
	}

	public void setCategory(String category) {
		set("pdfaProperty:category", category); //$NON-NLS-1$
	}

	public void setDescription(String description) {
		set("pdfaProperty:description", description); //$NON-NLS-1$
	}

	public void setName(String name) {
		set("pdfaProperty:name", name); //$NON-NLS-1$
	}

	public void setValueType(String valueType) {
		set("pdfaProperty:valueType", valueType); //$NON-NLS-1$
	}
}
