/*
 * Single-valued given name attribute; value 0 is decoded as a directory string and returned for
 * every index.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class GivenNameAttribute extends AbstractSingleValueAttribute {

	static public String OID = "2.5.4.42";

	public GivenNameAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("GivenNameAttribute.Label", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		ASN1ValueHolder value = getAttribute().getAttrValue(0);
		// Same decoding as the common name attribute; only the first value is read.
		return DirectoryString.FACTORY.create(value).getString();
	}

}
