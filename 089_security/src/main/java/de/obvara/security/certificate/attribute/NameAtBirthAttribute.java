/*
 * Presents a single-valued name attribute as the text of its first value, decoded as a
 * DirectoryString.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class NameAtBirthAttribute extends AbstractSingleValueAttribute {

	public static String OID = "1.3.36.8.3.14"; //$NON-NLS-1$

	public NameAtBirthAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("NameAtBirthAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Only value 0 is read, and its DirectoryString wrapper is rebuilt on each call.
		ASN1ValueHolder value = getAttribute().getAttrValue(0);
		return DirectoryString.FACTORY.create(value).getString();
	}

}
