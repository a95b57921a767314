package com.rentatix.document.xml;

import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.EntityResolver2;

public class XMLDocumentTools {

	/**
	 * Relative system ids resolve against the locator's parent.
	 */
	public static Document createW3cDocument(ILocator locator)
			throws IOException {
		return createW3cDocument(locator, locator.getParent());
	}

	/**
	 * @param locator
	 *            The locator delivering the xml document.
	 * @param base
	 *            the locator providing the environment for relative imports
	 * @return a new instance of a W3C DOM document
	 * @throws IOException
	 */
	public static Document createW3cDocument(ILocator locator, final ILocator base)
			throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// External entities and XInclude are disabled, and entity references stay unexpanded
			// in the DOM.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			// resolve registered public entities before falling back to
			// relative system ids; absolute urls and paths resolve to nothing
			documentBuilder.setEntityResolver(new EntityResolver2() {

				// No external subset is supplied for documents without a DOCTYPE.
				public InputSource getExternalSubset(String name, String baseURI)
						throws SAXException, IOException {
					return null;
				}

				// The two-argument form delegates to the extended one with no name or base URI.
				public InputSource resolveEntity(String publicId,
						String systemId) throws SAXException, IOException {
					return resolveEntity(null, publicId, null,
							systemId);
				}

				public InputSource resolveEntity(String name, String publicId,
						String baseURI, String systemId) throws SAXException,
						IOException {
					
					// A registered public id takes precedence over any system id.
					ILocator pubIdLoc = XMLEnvironment.get().lookupEntity(publicId);
					if(pubIdLoc != null){
						return new InputSource(pubIdLoc.getInputStream());			
					}
					
					// The URL object is not used; a successful parse only shows that the id is not
					// a relative path.
					try {
						URL url = new URL(systemId);
						return new InputSource(new StringReader(""));
					} catch (Exception e) {
						// malformed url
					}

					File file = new File(systemId);
					if (file.isAbsolute()) {
						return new InputSource(new StringReader(""));
					} else if (null != base) {
						// try to find the file in the context of the current
						// document
						ILocator subLocator = base.getChild(systemId);
						return new InputSource(subLocator.getInputStream());
					} else if (null != pubIdLoc && null != pubIdLoc.getParent()) {
						// try to find the file relative to the entity's
						// location
						ILocator subLocator = pubIdLoc.getParent().getChild(
								systemId);
						return new InputSource(subLocator.getInputStream());
					}

					// Null lets the parser fall back to its own handling of the system id.
					return null;
				}
			});
			// The parser reads through the locator's Reader, so the locator decides the character
			// decoding, not the XML declaration.
			return documentBuilder.parse(new InputSource(locator
					.getReader()));
		} catch (IOException e) {
			throw e;
		} catch (SAXParseException e) {
			throw new IOException(e.getMessage() + " at line "
					+ e.getLineNumber() + ", column " + e.getColumnNumber(), e);
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
