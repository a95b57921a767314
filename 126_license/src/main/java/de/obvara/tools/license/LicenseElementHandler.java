/*
 * Builds one License from a license element while SAX parsing runs. processAttributes fills the
 * license from the element's attributes. startElement gives each property child a
 * LicensePropertyElementHandler that shares the same License and skips every other child. At the
 * end tag, endElement passes the finished license to the enclosing LicensesHandler, so properties
 * are already attached when it is added.
 */
package de.obvara.tools.license;

import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.IgnoreElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LicenseElementHandler extends SAXAbstractElementHandler {
	/**
	 * The License is created once per handler instance, so each license element needs its own
	 * handler.
	 */
	private License license = new License();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// character content is ignored
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The context handler must be a LicensesHandler, and a LicenseException on adding is
		// rethrown as a SAXException.
		try {
			((LicensesHandler) getContextHandler()).addLicense(license);
		} catch (LicenseException e) {
			throw new SAXException(e);
		}
	}

	@Override
	public void processAttributes(Attributes attributes) throws SAXException {
		license.setProductId(attributes.getValue("productid"));
		license.setProductVersion(attributes.getValue("productversion"));
		license.setType(attributes.getValue("type"));
		// Date parse failures for validfrom or validto are wrapped so they surface as SAX errors.
		try {
			license.setValidFromString(attributes.getValue("validfrom"));
			license.setValidToString(attributes.getValue("validto"));
		} catch (ParseException e) {
			throw new SAXException(e);
		}
		license.setQuantityString(attributes.getValue("quantity"));
		license.setOwnerKey(attributes.getValue("owner"));
		license.setKeyString(attributes.getValue("key"));
	}

	@Override
	public ISAXElementHandler startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if (localName.equals("property")) {
			return new LicensePropertyElementHandler(license);
		} else {
			// Children other than property are skipped together with their content.
			return new IgnoreElementHandler();
		}
	}

}
