/*
 * Single-valued common name attribute whose string is the first value decoded as a directory
 * string.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class CommonNameAttribute extends AbstractSingleValueAttribute {

	static public String OID = "2.5.4.3";

	public CommonNameAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("CommonNameAttribute.Label", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Only value 0 is read; getStringValue(int) from the single-value base returns this for
		// any index.
		ASN1ValueHolder value = getAttribute().getAttrValue(0);
		return DirectoryString.FACTORY.create(value).getString();
	}

}
