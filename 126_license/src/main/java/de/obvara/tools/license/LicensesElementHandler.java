/*
 * Handles the children of a "licenses" root: each "license" child gets its own
 * LicenseElementHandler, while character content and attributes are ignored.
 */
package de.obvara.tools.license;

import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.IgnoreElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LicensesElementHandler extends SAXAbstractElementHandler {

	public void characters(char[] chars, int offset, int length)
			throws SAXException {
		// character content is ignored
	}

	public void processAttributes(Attributes attributes) throws SAXException {
	}

	public ISAXElementHandler startElement(String uri, String localName,
			String name, Attributes attributes) throws SAXException {
		if (localName.equals(LicensesHandler.ELEM_LICENSE)) {
			return new LicenseElementHandler();
		} else {
			// Unknown children are skipped rather than rejected, unlike an unknown root element.
			return new IgnoreElementHandler();
		}
	}

}
