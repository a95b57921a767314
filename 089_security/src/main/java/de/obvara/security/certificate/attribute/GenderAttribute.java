/*
 * Single-valued gender attribute whose text is the first value read as a printable string, with no
 * mapping of the stored code.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;

public class GenderAttribute extends AbstractSingleValueAttribute {

	static public String OID = "1.3.6.1.5.5.7.9.3";

	public GenderAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("GenderAttribute.Label", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		ASN1ValueHolder value = getAttribute().getAttrValue(0);
		return value.toASN1PrintableString().getString();
	}

}
