package de.obvara.security.method.pdf.xmp;

import org.cyvitro.xmp.pdfa.PropertyPDFAProperty;
import org.cyvitro.xmp.pdfa.PropertyPDFASchema;
import org.cyvitro.xmp.pdfa.XMPSchemaPDFAExtension;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Use this PDF/A specific builder to produce the <code>pdfaSchema</code>
 * structure of the extension schema container, including
 * <code>rdf:Bag</code>, <code>rdf:li</code> and <code>rdf:parseType</code>.
 */
public class ExtensionSchemaDescriptionBuilder {
	private XMPSchemaPDFAExtension extensions;

	private PropertyPDFASchema schema;

	/**
	 * The constructor adds the schema description to the extension container immediately.
	 * Properties added later go into that same description.
	 */
	public ExtensionSchemaDescriptionBuilder(XMPSchemaPDFAExtension extensions,
			String schemaDescription, String namespaceURI, String prefix) {
		this.extensions = extensions;
		this.schema = createExtensionSchema(schemaDescription, namespaceURI, prefix);
	}

	/**
	 * Create and return a template for the PDF/A extension schema declaration
	 * with the given namespace URI and the caller-provided namespace prefix.
	 *
	 * @return A template to add additional information
	 */
	private PropertyPDFASchema createExtensionSchema(String schemaDescription,
			String namespaceURI, String prefix) {
		// Each schema entry is an rdf:li with parseType Resource, appended to the shared rdf:Bag
		// under pdfaExtension:schemas.
		PropertyPDFASchema schema = new PropertyPDFASchema(newCollectionElement());
		if (schemaDescription != null) {
			schema.setSchema(schemaDescription);
		}
		schema.setNamespaceURI(namespaceURI);
		schema.setPrefix(prefix);

		// Reusing existing children keeps a single schemas property and a single Bag when several
		// schemas are added.
		Element propertyElement = getOrAppendChild(extensions.getElement(),
				"pdfaExtension:schemas");
		Element bag = getOrAppendChild(propertyElement, "rdf:Bag");
		bag.appendChild(schema.getElement());

		return schema;
	}

	/**
	 * Finds the first direct child element with this exact qualified name, or appends a new one.
	 * Only direct children are searched, and names are compared with their prefix.
	 */
	private Element getOrAppendChild(Element parent, String tagName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && tagName.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		Element child = newElement(tagName);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Add a template for the PDF/A extension schema to describe custom properties.
	 *
	 * Do not forget to add the namespace (prefix, uri) to the xpacket definition in
	 * the header of the XMP metadata!
	 *
	 * @param name
	 *          The property name
	 * @param valueType
	 *          The type of the property
	 * @param category
	 *          "internal" or "external" (end-users should not or should be able
	 *          to modify it)
	 * @param description
	 *          A textual description of the property
	 */
	public void addProperty(String name, String valueType, String category,
			String description) {
		PropertyPDFAProperty property = new PropertyPDFAProperty(
				newCollectionElement());

		property.setName(name);
		property.setValueType(valueType);
		property.setCategory(category);
		property.setDescription(description);
		schema.addProperty(property);
	}

	/**
	 * Create a new XML element in the document of the extension schema.
	 *
	 * @param tagName
	 *          The tag name of the element
	 * @return The element
	 */
	private Element newElement(String tagName) {
		// Elements must be created by the owner document of the extension schema, otherwise
		// appending them to its tree fails.
		return extensions.getElement().getOwnerDocument().createElement(tagName);
	}

	/**
	 * Create a new Element for a collection.
	 *
	 * The newly-created element is already initialized with the correct
	 * attribute. Note that this element is destined to be a sub-element of
	 * <code>rdf:Seq</code>, <code>rdf:Bag</code> or <code>rdf:Alt</code>
	 * elements, hence its tag is <code>rdf:li</code>.
	 */
	private Element newCollectionElement() {
		Element element = newElement("rdf:li");
		element.setAttribute("rdf:parseType", "Resource");
		return element;
	}
}
