// Stand-in for the XMP library class org.cyvitro.xmp.pdfa.XMPSchemaPDFAExtension (served by no
// registry): the PDF/A extension schema container (pdfaExtension:schemas).
package org.cyvitro.xmp.pdfa;

import java.util.ArrayList;
import java.util.List;

import org.cyvitro.xmp.XMPMetadata;
import org.cyvitro.xmp.XMPSchema;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The PDF/A extension schema container: a bag of schema descriptions
 * ({@link PropertyPDFASchema}) in pdfaExtension:schemas.
 */
public class XMPSchemaPDFAExtension extends XMPSchema {

	public static final String NAMESPACE = "http://www.aiim.org/pdfa/ns/extension/"; //$NON-NLS-1$

	public static final String NS_PDFA_PROPERTY = "http://www.aiim.org/pdfa/ns/property#"; //$NON-NLS-1$

	public static final String NS_PDFA_SCHEMA = "http://www.aiim.org/pdfa/ns/schema#"; //$NON-NLS-1$

	public static final String PREFIX = "pdfaExtension"; //$NON-NLS-1$

	protected static Element child(Element parent, String qname) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && qname.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	public XMPSchemaPDFAExtension(Element element, String prefix) {
		super(element, prefix);
	}

	public XMPSchemaPDFAExtension(XMPMetadata parent) {
		super(parent, PREFIX, NAMESPACE);
		schema.setAttributeNS(NS_NAMESPACE, "xmlns:pdfaSchema", NS_PDFA_SCHEMA); //$NON-NLS-1$
		schema.setAttributeNS(NS_NAMESPACE, "xmlns:pdfaProperty", NS_PDFA_PROPERTY); //$NON-NLS-1$
	}

	/**
	 * @return the schema descriptions in the container
	 */
	public List<PropertyPDFASchema> getPDFASchemas() {
		List<PropertyPDFASchema> result = new ArrayList<PropertyPDFASchema>();
		Element schemas = child(schema, prefix + ":schemas"); //$NON-NLS-1$
		Element bag = schemas == null ? null : child(schemas, "rdf:Bag"); //$NON-NLS-1$
		if (bag == null) {
			return result;
		}
		for (Node node = bag.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "rdf:li".equals(node.getNodeName())) { //$NON-NLS-1$
				result.add(new PropertyPDFASchema((Element) node));
			}
		}
		return result;
	}
}
