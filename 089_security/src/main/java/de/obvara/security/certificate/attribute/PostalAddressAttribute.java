/*
 * Presents a postal address attribute. Its first value is decoded as a DirectoryString, and each
 * unescaped dollar separator becomes a line break.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class PostalAddressAttribute extends AbstractSingleValueAttribute {

	public static String OID = "2.5.4.16"; //$NON-NLS-1$

	public PostalAddressAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("PostalAddressAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		ASN1ValueHolder value = getAttribute().getAttrValue(0);
		String postalAddress = DirectoryString.FACTORY.create(value)
				.getString();
		// unescaped "$" separates the address lines
		postalAddress = postalAddress.replaceAll("([^\\\\])\\$", "$1\n"); //$NON-NLS-1$//$NON-NLS-2$
		// Example: "Street 1$Town" becomes "Street 1" and "Town" on two lines. A dollar preceded
		// by a backslash stays, and so does the backslash.
		return postalAddress;
	}

}
