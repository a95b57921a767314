/*
 * Multi-valued attribute whose every value is read as a directory string; the inherited join puts
 * one value on each line.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class AdditionalInformationAttribute extends AbstractMultivalueAttribute {

	public static final String OID = "1.3.36.8.3.15";

	public AdditionalInformationAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("AdditionalInformationAttribute.Label", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public String getStringValue(int index) {
		ASN1ValueHolder value = getAttribute().getAttrValue(index);
		// Each index is decoded on its own, so getStringValue() from the base visits indices 0 to
		// size()-1.
		return DirectoryString.FACTORY.create(value).getString();
	}

}
