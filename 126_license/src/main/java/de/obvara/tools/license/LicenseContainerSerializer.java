/*
 * Writes a LicenseRepository as XML by sending SAX events to a ContentHandler. serialize casts the
 * data and hands it to serializeRepository, which opens a licenses element and calls
 * serializeLicense for each license. Each license becomes a license element carrying its fields as
 * attributes, with its generic properties written as empty property children by serializeProperty.
 * Every start call is matched by an end call in the same method, so the handler receives properly
 * nested elements.
 */
package de.obvara.tools.license;

import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class LicenseContainerSerializer extends XMLSerializer {

	public LicenseContainerSerializer(SerializationContext initData) {
		super(initData);
	}

	public LicenseContainerSerializer(SerializationContext initData,
			boolean initPrettyFormat) {
		super(initData, initPrettyFormat);
	}

	@Override
	protected void serialize(Object data, ContentHandler handler)
			throws SAXException, IOException {
		// The data must be a LicenseRepository; any other object fails here with a
		// ClassCastException.
		serializeRepository((LicenseRepository) data, handler);
	}

	protected void serializeLicense(License license, ContentHandler handler)
			throws SAXException, IOException {
		// All eight fields are collected before the element is opened, because SAX attributes can
		// only be passed along with the start event.
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "type", license.getType());
		addAttribute(attrs, "validfrom", license.getValidFromString());
		addAttribute(attrs, "validto", license.getValidToString());
		addAttribute(attrs, "productid", license.getProductId());
		addAttribute(attrs, "productversion", license.getProductVersionString());
		addAttribute(attrs, "owner", license.getOwnerKey());
		addAttribute(attrs, "quantity", license.getQuantityString());
		addAttribute(attrs, "key", license.getKeyString());
		doStartElement(handler, "license", attrs);
		// only generic properties are written as child elements
		for (Iterator<?> i = license.getProperties(); i.hasNext();) {
			LicenseProperty property = (LicenseProperty) i.next();
			if (property.isGeneric()) {
				// A newline text node before each property child puts every property on its own
				// line inside the license element.
				doCharacters(handler, "\n");
				serializeProperty(property, handler);
			}
		}
		doEndElement(handler, "license");
		// This newline after the end tag separates sibling license elements in the output.
		doCharacters(handler, "\n");
	}

	protected void serializeProperty(LicenseProperty property,
			ContentHandler handler) throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "name", property.getName());
		addAttribute(attrs, "value", property.getValueUnitString());
		addAttribute(attrs, "options", property.getOptionsString());
		doStartElement(handler, "property", attrs);
		// The property element stays empty because all of its data is carried in the attributes.
		doEndElement(handler, "property");
	}

	protected void serializeRepository(LicenseRepository repository,
			ContentHandler handler) throws SAXException, IOException {
		// The root element has no attributes, and an empty repository yields an empty licenses
		// element.
		doStartElement(handler, "licenses", new AttributesImpl());
		for (License license : repository.getLicenses()) {
			serializeLicense(license, handler);
		}
		doEndElement(handler, "licenses");
	}
}
