/*
 * Presents a single-valued place-of-birth attribute as the text of its first value, decoded as a
 * DirectoryString.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class PlaceOfBirthAttribute extends AbstractSingleValueAttribute {

	public static String OID = "1.3.6.1.5.5.7.9.2"; //$NON-NLS-1$

	public PlaceOfBirthAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("PlaceOfBirthAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Only value 0 is read, and it is decoded again on every call.
		ASN1ValueHolder value = getAttribute().getAttrValue(0);
		return DirectoryString.FACTORY.create(value).getString();
	}

}
