// Stand-in for the XMP library class org.cyvitro.xmp.XMPSchema (served by no registry): one
// rdf:Description element of an XMP packet with the properties of one namespace prefix.
package org.cyvitro.xmp;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A schema of XMP metadata: an rdf:Description element whose properties use {@link #prefix}.
 * Simple properties are child elements or attributes named "prefix:name".
 */
public class XMPSchema {

	public static final String NS_NAMESPACE = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$

	protected String prefix;

	protected Element schema;

	/**
	 * The schema in the existing description <code>element</code>.
	 */
	public XMPSchema(Element element, String prefix) {
		this.schema = element;
		this.prefix = prefix;
	}

	/**
	 * A new description in <code>parent</code> declaring <code>prefix</code> for
	 * <code>namespaceURI</code> (not yet added, see {@link XMPMetadata#addSchema(XMPSchema)}).
	 */
	public XMPSchema(XMPMetadata parent, String prefix, String namespaceURI) {
		this.prefix = prefix;
		this.schema = parent.getXMPDocument().createElementNS(XMPMetadata.NS_RDF,
				"rdf:Description"); //$NON-NLS-1$
		schema.setAttributeNS(XMPMetadata.NS_RDF, "rdf:about", ""); //$NON-NLS-1$ //$NON-NLS-2$
		schema.setAttributeNS(NS_NAMESPACE, "xmlns:" + prefix, namespaceURI); //$NON-NLS-1$
	}

	/**
	 * @return the description element
	 */
	public Element getElement() {
		return schema;
	}

	/**
	 * @return the namespace URI declared for the prefix
	 */
	public String getNamespaceURI() {
		String value = schema.getAttribute("xmlns:" + prefix); //$NON-NLS-1$
		return value == null || value.isEmpty() ? null : value;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return the qualified names of the properties of this schema
	 */
	protected List<String> getPropertyNames() {
		return Collections.emptyList();
	}

	/**
	 * @return the text of the simple property <code>qname</code>, <code>null</code> if absent
	 */
	public String getTextProperty(String qname) {
		Element element = findChild(qname);
		if (element != null) {
			return element.getTextContent();
		}
		if (schema.hasAttribute(qname)) {
			return schema.getAttribute(qname);
		}
		return null;
	}

	protected Element findChild(String qname) {
		for (Node node = schema.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && qname.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * Set the simple property <code>qname</code> (as child element); <code>null</code>
	 * removes it.
	 */
	public void setTextProperty(String qname, String value) {
		if (schema.hasAttribute(qname)) {
			schema.removeAttribute(qname);
		}
		Element element = findChild(qname);
		if (value == null) {
			if (element != null) {
				schema.removeChild(element);
			}
			return;
		}
		if (element == null) {
			String ns = getNamespaceURI();
			element = ns == null ? schema.getOwnerDocument().createElement(qname)
					: schema.getOwnerDocument().createElementNS(ns, qname);
			schema.appendChild(element);
		}
		element.setTextContent(value);
	}
}
