/*
 * Picks the handler for the root element of a license document, which LicensesHandler supplies as
 * its default document element; only a "licenses" or a single "license" root is accepted.
 */
package de.obvara.tools.license;

import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LicensesDocumentHandler extends SAXAbstractElementHandler {

	public void characters(char[] chars, int offset, int length)
			throws SAXException {
		// character content is ignored
	}

	public void processAttributes(Attributes attributes) throws SAXException {
	}

	public ISAXElementHandler startElement(String uri, String localName,
			String name, Attributes attributes) throws SAXException {
		if (localName.equals(LicensesHandler.ELEM_LICENSES)) {
			return new LicensesElementHandler();
		} else if (localName.equals(LicensesHandler.ELEM_LICENSE)) {
			return new LicenseElementHandler();
		} else {
			// Carries no embedded exception, so LicenseTools.loadLicense wraps it as an "error
			// parsing" LicenseException.
			throw new SAXException("unexpected root element");
		}
	}

}
