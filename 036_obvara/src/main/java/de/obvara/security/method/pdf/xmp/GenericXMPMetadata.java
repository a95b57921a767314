package de.obvara.security.method.pdf.xmp;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.cyvitro.xmp.XMPMetadata;
import org.cyvitro.xmp.XMPSchema;
import org.cyvitro.xmp.pdfa.XMPSchemaPDFAExtension;
import org.cyvitro.xmp.pdfa.XMPSchemaPDFAId;
import org.w3c.dom.Document;

/**
 * XMP metadata which also adds support for additional XMP schemas.
 */
public class GenericXMPMetadata extends XMPMetadata {

	/**
	 * Builder for {@link GenericXMPMetadata}.
	 *
	 * Use {@link #empty()} or {@link #from(Document)} as a factory method.
	 */
	public static class Builder {
		private Document document;

		/**
		 * Maps namespace URIs to schema classes. A repeated namespace keeps the last class
		 * registered.
		 */
		private Map<String, Class<? extends XMPSchema>> schemaTypesByNamespaceUri = new HashMap<>();

		/**
		 * Sets the document to use for the {@link GenericXMPMetadata}.
		 * If no document is provided, an empty metadata document will be created.
		 *
		 * @param document the document to use
		 * @return this builder
		 */
		public Builder withDocument(Document document) {
			this.document = document;

			return this;
		}

		/**
		 * Adds the given schema class for the specified namespace URI.
		 *
		 * @param namespace the schema namespace URI
		 * @param schemaType the schema class
		 * @return this builder
		 */
		public Builder withSchema(
			String namespace, Class<? extends XMPSchema> schemaType) {

			schemaTypesByNamespaceUri.put(namespace, schemaType);

			return this;
		}

		public Builder withPdfaSchemas() {
			// These register the PDF/A id and extension schemas, so getSchema can find an existing
			// extension container by its class.
			return withSchema("http://www.aiim.org/pdfa/ns/id/", XMPSchemaPDFAId.class)
					.withSchema("http://www.aiim.org/pdfa/ns/extension/", XMPSchemaPDFAExtension.class);
		}

		/**
		 * Creates and returns the configured metadata instance.
		 *
		 * @return the configured (empty or from document) metadata
		 * @throws IOException if the metadata cannot be parsed
		 */
		public GenericXMPMetadata build() throws IOException {
			// If a document is given it is parsed. Otherwise the metadata starts empty.
			if (document != null) {
				return new GenericXMPMetadata(schemaTypesByNamespaceUri, document);
			}

			return new GenericXMPMetadata(schemaTypesByNamespaceUri);
		}
	}

	/**
	 * Creates a new builder for producing empty metadata.
	 *
	 * @return a new builder instance
	 */
	public static Builder empty() {
		return new Builder();
	}

	/**
	 * Creates a new builder for producing metadata from a document.
	 *
	 * @param document the document to build metadata from
	 * @return a new builder instance
	 */
	public static Builder from(Document document) {
		return new Builder().withDocument(document);
	}

	/**
	 * Creates an XMP model with the given namespace to schema class mappings.
	 *
	 * @param schemaTypesByNamespaceUri the mapping for schemas
	 * @throws IOException
	 */
	public GenericXMPMetadata(
			Map<String, Class<? extends XMPSchema>> schemaTypesByNamespaceUri) throws IOException {
		// The mappings are added after the superclass constructor has run, so they are added on
		// top of the built-in mappings and override them for the same URI.
		this.nsMappings.putAll(schemaTypesByNamespaceUri);
	}

	/**
	 * Creates an XMP model from a document with the given namespace to schema
	 * class mappings.
	 *
	 * @param schemaTypesByNamespaceUri the mapping for schemas
	 * @param doc the document to parse
	 */
	public GenericXMPMetadata(
			Map<String, Class<? extends XMPSchema>> schemaTypesByNamespaceUri, Document doc) {
		super(doc);
		this.nsMappings.putAll(schemaTypesByNamespaceUri);
	}

	/**
	 * Searches a schema of the given type. If no schema instance is available
	 * <code>null</code> is returned.
	 *
	 * @param klass the schema class
	 * @return <code>null</code> if no suitable instance is available
	 * @throws IOException if the metadata has arleady been loaded but could not be parsed
	 */
	@SuppressWarnings("unchecked")
	public <S extends XMPSchema> S getSchema(Class<S> klass) throws IOException {
		// Returns the first schema that is an instance of klass. A subclass instance also matches.
		for (XMPSchema schema : getSchemas()) {
			if (klass.isInstance(schema)) {
				return klass.cast(schema);
			}
		}

		return null;
	}

	/**
	 * Searches a schema of the given type. If no schema instance is available, an
	 * empty one is created and added to the XMP model.
	 *
	 * @param klass the schema class
	 * @return the existing or newly created schema
	 * @throws IOException if the metadata has arleady been loaded but could not be parsed
	 */
	public <S extends XMPSchema> S getOrCreateSchema(Class<S> klass) throws IOException {
		S schema = getSchema(klass);
		if (schema == null) {
			// Schema not already defined
			try {
				// The schema class needs a public constructor taking XMPMetadata. Without one,
				// creation fails with IOException.
				Constructor<S> constructor = klass.getConstructor(XMPMetadata.class);
				schema = constructor.newInstance(this);
			} catch (SecurityException | ReflectiveOperationException
					| IllegalArgumentException exception) {
				throw new IOException("Failed to create create schema: " + klass, exception);
			}

			// A newly created schema is registered only here. getSchema alone never changes the
			// model.
			basicAddSchema(schema);
		}

		return schema;
	}
}
