package de.obvara.security.method.pdf.xmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.cyvitro.xmp.XMPMetadata;
import org.cyvitro.xmp.XMPSchema;
import org.cyvitro.xmp.pdfa.XMPSchemaPDFAExtension;
import org.w3c.dom.Element;

/**
 * Metadata schema definition that can be used as an extension.
 */
public abstract class XMPSchemaBase extends XMPSchema {

	private String namespaceUri;

	private String schemaDescription;

	private Collection<XMPPropertyDefinition> propertyDefinitions;

	/**
	 * Create a schema object from an existing element.
	 *
	 * @param element
	 *          The node containing the schema.
	 * @param namespacePrefix
	 *          The prefix for the namespace for the schema.
	 * @param namespaceUri
	 *          The namespane URI for the schema.
	 * @param schemaDescription
	 *          A human-readable description of the schema (pdfaSchema:schema in
	 *          the extension schema descriptions).
	 * @param propertyDefinitions
	 *          The properties of this schema definition.
	 */
	protected XMPSchemaBase(Element element, String namespacePrefix,
			String namespaceUri, String schemaDescription,
			Collection<XMPPropertyDefinition> propertyDefinitions) {
		super(element, namespacePrefix);
		this.namespaceUri = namespaceUri;
		this.schemaDescription = schemaDescription;
		// The property definitions are copied, so later changes to the caller's collection have no
		// effect on this schema.
		this.propertyDefinitions = new ArrayList<>(propertyDefinitions);
	}

	/**
	 * Create a new schema.
	 *
	 * @param parent
	 *          The parent metadata.
	 * @param namespacePrefix
	 *          The prefix for the namespace for the schema.
	 * @param namespaceUri
	 *          The namespane URI for the schema.
	 * @param schemaDescription
	 *          A human-readable description of the schema (pdfaSchema:schema in
	 *          the extension schema descriptions).
	 * @param propertyDefinitions
	 *          The properties of this schema definition.
	 */
	protected XMPSchemaBase(XMPMetadata parent,
			String namespacePrefix, String namespaceUri,
			String schemaDescription,
			Collection<XMPPropertyDefinition> propertyDefinitions) {
		super(parent, namespacePrefix, namespaceUri);
		this.namespaceUri = namespaceUri;
		this.schemaDescription = schemaDescription;
		this.propertyDefinitions = new ArrayList<>(propertyDefinitions);
	}

	/**
	 * Add a PDFA/A schema extension to XMP metadata.
	 *
	 * @param xmp
	 *          The XMP metadata to add an extension to.
	 *
	 * @throws IOException
	 */
	public void addExtensionSchemaTo(GenericXMPMetadata xmp) throws IOException {
		// Creates the PDF/A extension container if it is missing. Calling this twice adds a second
		// description for the same namespace, so check isExtensionSchemaDefinedIn first.
		XMPSchemaPDFAExtension extensions = xmp
				.getOrCreateSchema(XMPSchemaPDFAExtension.class);
		ExtensionSchemaDescriptionBuilder builder = new ExtensionSchemaDescriptionBuilder(
				extensions, schemaDescription, namespaceUri, prefix);
		for (XMPPropertyDefinition property : propertyDefinitions) {
			builder.addProperty(property.getName(), property.getValueType(),
					property.getCategory(), property.getDescription());
		}
	}

	/**
	 * True if the PDFA/A extension schema for this schema is already defined in
	 * the XMP metadata, false otherwise.
	 *
	 * @param xmp
	 *          The XMP metadata to search for the extension schema.
	 * @return True if the PDFA/A extension schema for this schema is already
	 *         defined in the XMP metadata, false otherwise.
	 * @throws IOException
	 */
	public boolean isExtensionSchemaDefinedIn(GenericXMPMetadata xmp) throws IOException {
		XMPSchemaPDFAExtension extensions = xmp
				.getSchema(XMPSchemaPDFAExtension.class);
		// Presence is decided by namespace URI alone. Prefix and properties are not compared.
		return extensions == null ? false
				: extensions.getPDFASchemas().stream().anyMatch(schema -> namespaceUri
						.equals(schema.getNamespaceURI()));
	}

	protected List<String> getPropertyNames() {
		return propertyDefinitions.stream().map(XMPPropertyDefinition::getName)
				.collect(Collectors.toList());
	}
}
