// Stand-in for the XMP library class org.cyvitro.xmp.XMPMetadata (served by no registry): an XMP
// packet as a DOM with the rdf:Description schemas mapped to XMPSchema classes by namespace.
package org.cyvitro.xmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XMP metadata: the DOM of an x:xmpmeta packet. Each rdf:Description of the rdf:RDF element is
 * a schema; the classes of the schemas are looked up by namespace in {@link #nsMappings}.
 */
public class XMPMetadata {

	public static final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$

	public static final String NS_X = "adobe:ns:meta/"; //$NON-NLS-1$

	/** The schema classes by namespace URI. */
	protected Map<String, Class<?>> nsMappings = new HashMap<String, Class<?>>();

	protected Document xmpDocument;

	/**
	 * Empty metadata.
	 */
	public XMPMetadata() throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			xmpDocument = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
		Element xmpmeta = xmpDocument.createElementNS(NS_X, "x:xmpmeta"); //$NON-NLS-1$
		xmpDocument.appendChild(xmpmeta);
		Element rdf = xmpDocument.createElementNS(NS_RDF, "rdf:RDF"); //$NON-NLS-1$
		xmpmeta.appendChild(rdf);
	}

	/**
	 * Metadata in <code>document</code>.
	 */
	public XMPMetadata(Document document) {
		this.xmpDocument = document;
	}

	/**
	 * Add <code>schema</code> to the metadata.
	 */
	public void addSchema(XMPSchema schema) {
		basicAddSchema(schema);
	}

	/**
	 * Append the description element of <code>schema</code> to rdf:RDF (if not there yet).
	 */
	protected void basicAddSchema(XMPSchema schema) {
		Element rdf = getRDF();
		if (schema.getElement().getParentNode() != rdf) {
			rdf.appendChild(schema.getElement());
		}
	}

	/**
	 * @return the packet as bytes (UTF-8, with xpacket processing instructions)
	 */
	public byte[] asByteArray() throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n" //$NON-NLS-1$
					.getBytes("UTF-8")); //$NON-NLS-1$
			transformer.transform(new DOMSource(xmpDocument.getDocumentElement()), new StreamResult(out));
			out.write("\n<?xpacket end=\"w\"?>".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			return out.toByteArray();
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @return the rdf:RDF element (made if missing)
	 */
	public Element getRDF() {
		Element root = xmpDocument.getDocumentElement();
		if (root == null) {
			root = xmpDocument.createElementNS(NS_X, "x:xmpmeta"); //$NON-NLS-1$
			xmpDocument.appendChild(root);
		}
		if ("RDF".equals(root.getLocalName()) || "rdf:RDF".equals(root.getNodeName())) { //$NON-NLS-1$ //$NON-NLS-2$
			return root;
		}
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && ("rdf:RDF".equals(node.getNodeName()) //$NON-NLS-1$
					|| "RDF".equals(node.getLocalName()))) { //$NON-NLS-1$
				return (Element) node;
			}
		}
		Element rdf = xmpDocument.createElementNS(NS_RDF, "rdf:RDF"); //$NON-NLS-1$
		root.appendChild(rdf);
		return rdf;
	}

	/**
	 * @return the schemas of the known namespaces, in document order
	 */
	public List<XMPSchema> getSchemas() throws IOException {
		List<XMPSchema> result = new ArrayList<XMPSchema>();
		for (Node node = getRDF().getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element description = (Element) node;
			NamedNodeMap attributes = description.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attr = (Attr) attributes.item(i);
				String name = attr.getName();
				if (!name.startsWith("xmlns:")) { //$NON-NLS-1$
					continue;
				}
				Class<?> schemaClass = nsMappings.get(attr.getValue());
				if (schemaClass == null) {
					continue;
				}
				try {
					Constructor<?> constructor = schemaClass.getConstructor(Element.class,
							String.class);
					result.add((XMPSchema) constructor.newInstance(description,
							name.substring("xmlns:".length()))); //$NON-NLS-1$
				} catch (ReflectiveOperationException | RuntimeException e) {
					throw new IOException("can't create schema " + schemaClass.getName(), e); //$NON-NLS-1$
				}
			}
		}
		return result;
	}

	/**
	 * @return the DOM of the packet
	 */
	public Document getXMPDocument() {
		return xmpDocument;
	}
}
