/*
 * Presents a single-valued title attribute as the text of its first value, decoded as a
 * DirectoryString.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class TitleAttribute extends AbstractSingleValueAttribute {

	public static String OID = "2.5.4.12"; //$NON-NLS-1$

	public TitleAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("TitleAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Only value 0 is read, decoded afresh on every call.
		ASN1ValueHolder value = getAttribute().getAttrValue(0);
		return DirectoryString.FACTORY.create(value).getString();
	}

}
