package de.obvara.tools.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An {@link ISAXElementHandler} that skips an element with all its content.
 */
public class IgnoreElementHandler extends SAXAbstractElementHandler {

	public IgnoreElementHandler() {
		super();
	}

	@Override
	public ISAXElementHandler startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		// Returning itself makes every nested element reuse this handler, so the whole subtree is
		// skipped without creating more handlers.
		return this;
	}
}
