package de.obvara.tools.sax;

import javax.xml.parsers.SAXParserFactory;

/**
 * Helpers for SAX parsing.
 */
public class SAXTools {

	/**
	 * A new, namespace aware, non validating {@link SAXParserFactory}.
	 * 
	 * @return A new {@link SAXParserFactory}
	 */
	public static SAXParserFactory getParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser pass uri and localName to handlers; with validation
		// off, a DTD is not enforced.
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		return factory;
	}

	private SAXTools() {
		super();
	}
}
