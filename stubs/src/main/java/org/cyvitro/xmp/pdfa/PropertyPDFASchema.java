// Stand-in for the XMP library class org.cyvitro.xmp.pdfa.PropertyPDFASchema (served by no
// registry): one schema description (pdfaSchema:*) in a PDF/A extension schema container.
package org.cyvitro.xmp.pdfa;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The description of an extension schema: an rdf:li with pdfaSchema:schema,
 * pdfaSchema:namespaceURI, pdfaSchema:prefix and the pdfaSchema:property sequence.
 */
public class PropertyPDFASchema {

	private final Element element;

	public PropertyPDFASchema(Element element) {
		this.element = element;
	}

	/**
	 * Append <code>property</code> to the property sequence.
	 */
	public void addProperty(PropertyPDFAProperty property) {
		Element properties = getOrCreate(element, "pdfaSchema:property"); //$NON-NLS-1$
		Element seq = getOrCreate(properties, "rdf:Seq"); //$NON-NLS-1$
		seq.appendChild(property.getElement());
	}

	protected String get(String qname) {
		Element child = XMPSchemaPDFAExtension.child(element, qname);
		return child == null ? null : child.getTextContent();
	}

	public Element getElement() {
		return element;
	}

	public String getNamespaceURI() {
		return get("pdfaSchema:namespaceURI"); //$NON-NLS-1$
	}

	protected Element getOrCreate(Element parent, String qname) {
		Element child = XMPSchemaPDFAExtension.child(parent, qname);
		if (child == null) {
			child = parent.getOwnerDocument().createElement(qname);
			parent.appendChild(child);
		}
		return child;
	}

	public String getPrefix() {
		return get("pdfaSchema:prefix"); //$NON-NLS-1$
	}

	/**
	 * @return the property descriptions
	 */
	public List<PropertyPDFAProperty> getProperties() {
		List<PropertyPDFAProperty> result = new ArrayList<PropertyPDFAProperty>();
		Element properties = XMPSchemaPDFAExtension.child(element, "pdfaSchema:property"); //$NON-NLS-1$
		Element seq = properties == null ? null : XMPSchemaPDFAExtension.child(properties, "rdf:Seq"); //$NON-NLS-1$
		if (seq == null) {
			return result;
		}
		for (Node node = seq.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "rdf:li".equals(node.getNodeName())) { //$NON-NLS-1$
				result.add(new PropertyPDFAProperty((Element) node));
			}
		}
		return result;
	}

	public String getSchema() {
		return get("pdfaSchema:schema"); //$NON-NLS-1$
	}

	protected void set(String qname, String value) {
		getOrCreate(element, qname).setTextContent(value);
	}

	public void setNamespaceURI(String namespaceURI) {
		set("pdfaSchema:namespaceURI", namespaceURI); //$NON-NLS-1$
	}

	public void setPrefix(String prefix) {
		set("pdfaSchema:prefix", prefix); //$NON-NLS-1$
	}

	public void setSchema(String schema) {
		set("pdfaSchema:schema", schema); //$NON-NLS-1$
	}
}
