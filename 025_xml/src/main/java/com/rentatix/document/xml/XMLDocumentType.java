/*
 * Creates XMLDocument instances three ways: by parsing a locator, by wrapping an existing W3C
 * Document, or as an empty document. The "schemaName" argument picks the DocumentBuilderFactory
 * used for parsing. The first time a name is used, its registered schema set is compiled into a
 * validating Schema, and the factory is cached under that name. A name with no registered set gets
 * a factory without a schema, so parsing only checks well-formedness. That cached factory stays
 * schema-less until removeSchemaSet clears the name. The lock guards the schema-set map, cache
 * removal and the shared SchemaFactory.
 */
package com.rentatix.document.xml;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.dom.LoggingErrorHandler;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The XMLDocumentType has the capability to handle well formed as well as
 * schema based valid XML data.
 * 
 * 
 */
public class XMLDocumentType extends CommonDocumentType<XMLDocument, Document>
		implements ISchemaSetDocumentType {

	/** Message bundle related to this package. */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	public static final String ID = "com.rentatix.document.xml.XMLDocumentType";

	public static final String ARG_SCHEMA_NAME = "schemaName";

	/**
	 * The map containing the full name to schemaset object association
	 */
	private final Map<String, SchemaSet> schemaSets;

	/**
	 * The map associating resolved schema names to document builder factories
	 */
	private final Map<String, DocumentBuilderFactory> documentBuilderFactories;

	/**
	 * The factory used to create the schemas for the document builder
	 * factories
	 */
	private final SchemaFactory schemaFactory;

	/**
	 * Shared by the schema-set map, cache removal and schema compilation, because the one
	 * SchemaFactory has its resource resolver replaced for each set it compiles.
	 */
	private final Object lock = new Object();

	public XMLDocumentType() {
		documentBuilderFactories = new HashMap<String, DocumentBuilderFactory>(
				5);
		schemaSets = new HashMap<String, SchemaSet>(5);
		schemaFactory = SchemaFactory
				.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	}

	@Override
	public void addSchemaSet(SchemaSet schemaSet) {
		synchronized (lock) {
			schemaSets.put(schemaSet.getName(), schemaSet);
		}
	}

	@Override
	protected XMLDocument basicCreateFromImpl(ILocator locator, Object impl) {
		if (locator == null) {
			// A missing locator is replaced by a fresh one from createLocator(null).
			locator = createLocator(null);
		}
		if (impl instanceof Document) {
			// The schema name is "", the same value getSchemaName returns when the argument is
			// absent. Any impl that is not a Document yields null.
			return new XMLDocument(this, locator, (Document) impl, "");
		}
		return null;
	}

	@Override
	protected XMLDocument basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		Document w3cDocument = parseDocument(locator,
				getDocumentBuilder(args));
		return new XMLDocument(this, locator, w3cDocument, getSchemaName(args));
	}

	@Override
	protected XMLDocument basicCreateNew(IArgs args) {
		DocumentBuilder builder = null;
		try {
			builder = getDocumentBuilder(args);
		} catch (IOException e1) {
			// A builder failure is logged and reported as a null document rather than thrown.
			Log.log(Level.SEVERE, "error creating a new XML document with the given arguments", new Object[]{e1});
			return null;
		}
		Document document = builder.newDocument();
		// A new document has no backing data, so it gets a transient locator with the "xml"
		// extension.
		return new XMLDocument(this, new TransientLocator("new XMLDocument",
				getDefaultDefaultExtension()), document, getSchemaName(args));
	}

	private DocumentBuilderFactory createDocumentBuilderFactory(Schema schema) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for XML Schema validation. A null schema leaves the
		// builders non-validating.
		factory.setNamespaceAware(true);
		try {
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		factory.setSchema(schema);
		return factory;
	}

	/**
	 * If a document is already known for this locator but was parsed for a different schema name,
	 * it is reparsed with the new schema and its DOM is swapped in place before the superclass
	 * runs. Example: a document loaded with "" and then requested with schemaName "orders" is
	 * reparsed against the "orders" set.
	 */
	@Override
	public XMLDocument createFromLocator(ILocator locator, IArgs args)
			throws IOException {
		XMLDocument xmlDocument = lookupDocument(locator);
		if (null != xmlDocument) {
			String schemaName = getSchemaName(args);
			if (!xmlDocument.getSchemaName().equals(schemaName)) {
				Document w3cDocument = parseDocument(locator,
						getDocumentBuilder(args));
				xmlDocument.replaceW3cDocument(w3cDocument, schemaName);
			}
		}
		return super.createFromLocator(locator, args);
	}

	protected String getBaseName(Object object) {
		return Msg.getString("XMLDocumentType.BaseName"); //$NON-NLS-1$
	}

	protected String getBaseType(Object object) {
		return Msg.getString("XMLDocumentType.BaseType"); //$NON-NLS-1$
	}

	protected String getDefaultDefaultExtension() {
		return "xml"; //$NON-NLS-1$
	}

	protected String getDefaultDefaultMimeType() {
		return "application/xml"; //$NON-NLS-1$
	}

	/**
	 * @param args
	 * @return a new instance of the DocumentBuilder to be used by the receiver.
	 * @throws IOException
	 */
	protected DocumentBuilder getDocumentBuilder(IArgs args)
			throws IOException {
		DocumentBuilderFactory factory = getDocumentBuilderFactory(args);
		DocumentBuilder builder;
		try {
			// Each call creates its own builder, since JAXP DocumentBuilder instances are not
			// meant to be shared across threads. The factory, however, is cached.
			builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new LoggingErrorHandler(PACKAGE.Log));
		} catch (ParserConfigurationException e) {
			// Converted so that callers deal with IOException only.
			throw new IOException(e.getLocalizedMessage(), e);
		}
		return builder;
	}

	/**
	 * @param args
	 * @return a {@link DocumentBuilderFactory} implementation to be used with
	 *         the receiver.
	 * @throws IOException
	 */
	private DocumentBuilderFactory getDocumentBuilderFactory(IArgs args)
			throws IOException {
		String schemaName = getSchemaName(args);
		DocumentBuilderFactory factory = documentBuilderFactories
				.get(schemaName);
		// On a cache miss the schema is compiled, and the factory is stored even when the schema
		// is null.
		if (factory == null) {
			factory = createDocumentBuilderFactory(loadSchemata(schemaName));
			documentBuilderFactories.put(schemaName, factory);
		}
		return factory;
	}

	public String getLabel() {
		return Msg.getString("XMLDocumentType.BaseLabel"); //$NON-NLS-1$
	}

	/**
	 * @param args
	 * @return Return the name of the schema this instances of the receiver is
	 *         based on.
	 */
	protected String getSchemaName(IArgs args) {
		// Yields "" when the argument is missing, which selects the schema-less factory unless a
		// set named "" exists.
		return ArgTools.getString(args, ARG_SCHEMA_NAME, ""); //$NON-NLS-1$
	}

	@Override
	public SchemaSet getSchemaSet(String name) {
		synchronized (lock) {
			return schemaSets.get(name);
		}
	}

	private Schema loadSchemata(String schemaName) throws IOException {
		// getSchemaSet takes the lock itself, before the compile step takes it again.
		SchemaSet schemaSet = getSchemaSet(schemaName);
		if (null == schemaSet) {
			return null;
		}

		synchronized (lock) {
			Schema schema = null;
			try {
				// The schema set serves as the resolver for the imports and includes of its own
				// sources while compiling.
				schemaFactory.setResourceResolver(schemaSet);
				schema = schemaFactory.newSchema(schemaSet.getSources());
			} catch (SAXException e) {
				throw new IOException(e.getLocalizedMessage(), e);
			}
			return schema;
		}
	}

	/**
	 * Read the document data from the locator supplied.
	 * 
	 * @param locator
	 *            from which to load the data from
	 * @param argsDocumentBuilder
	 * @return Document the parsed document
	 * @throws IOException
	 */
	protected Document parseDocument(ILocator locator,
			DocumentBuilder argsDocumentBuilder) throws IOException {
		InputStream inputStream = locator.getInputStream();
		try {
			return argsDocumentBuilder.parse(inputStream);
		} catch (SAXException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		} finally {
			// The stream is closed whether parsing succeeds or fails.
			StreamTools.close(inputStream);
		}
	}

	@Override
	public void removeSchemaSet(String name) {
		synchronized (lock) {
			schemaSets.remove(name);
			// Dropping the cached factory makes the next use of this name compile again from the
			// current set, or fall back to no schema.
			documentBuilderFactories.remove(name);
		}
	}
}
