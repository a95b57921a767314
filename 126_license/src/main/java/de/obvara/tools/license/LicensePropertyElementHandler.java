/*
 * Turns each property element met while parsing a license into a property of one license, passing
 * its name, value and options attributes to License.setProperty.
 */
package de.obvara.tools.license;

import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LicensePropertyElementHandler extends SAXAbstractElementHandler {

	private License license;

	public LicensePropertyElementHandler(License license) {
		super();
		this.license = license;
	}

	/**
	 * Text content is dropped; everything needed comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processAttributes(Attributes attributes) throws SAXException {
		String name = attributes.getValue("name");
		String value = attributes.getValue("value");
		String options = attributes.getValue("options");
		license.setProperty(name, value, options);
	}

}
