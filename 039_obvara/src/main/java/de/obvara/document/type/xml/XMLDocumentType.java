package de.obvara.document.type.xml;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The type of the {@link XMLDocument}s: parses the content into a namespace aware DOM, without
 * resolving external entities.
 */
public class XMLDocumentType extends CommonDocumentType<XMLDocument, Document> {

	public static final String ID = XMLDocumentType.class.getName();

	@Override
	protected XMLDocument basicCreateFromImpl(ILocator locator, Object impl) {
		if (!(impl instanceof Document)) {
			return null;
		}
		if (locator == null) {
			// A DOM passed without a locator gets one created with no source object.
			locator = createLocator(null);
		}
		return new XMLDocument(this, locator, (Document) impl);
	}

	@Override
	protected XMLDocument basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		// The stream is closed whether parsing succeeds or fails.
		try (InputStream in = locator.getInputStream()) {
			return new XMLDocument(this, locator, createDocumentBuilder().parse(in));
		} catch (SAXException e) {
			// Parse errors are turned into IOException with the SAX exception as the cause, so
			// callers handle a single exception type.
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected XMLDocument basicCreateNew(IArgs args) throws IOException {
		// A new document has only a transient locator until it is saved somewhere else.
		return new XMLDocument(this, new TransientLocator("new XMLDocument", //$NON-NLS-1$
				getDefaultDefaultExtension()), createDocumentBuilder().newDocument());
	}

	protected DocumentBuilder createDocumentBuilder() throws IOException {
		// A new factory for each call, so these settings apply only to this builder.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		try {
			// If the parser does not support these features, creation fails with an IOException.
			// Parsing never goes ahead with external entities still enabled.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected String getBaseName(Object source) {
		return "XML"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object source) {
		return "xml"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "xml"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/xml"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "XML"; //$NON-NLS-1$
	}

}
