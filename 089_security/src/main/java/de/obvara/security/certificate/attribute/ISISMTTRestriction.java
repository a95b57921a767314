/*
 * Presents a multi-valued restriction attribute. Each value is read on its own by index and
 * decoded as a DirectoryString, and its text serves both as the display value and as the result of
 * getText.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class ISISMTTRestriction extends AbstractMultivalueAttribute {

	public static final String OID = "1.3.36.8.3.8"; //$NON-NLS-1$

	public ISISMTTRestriction(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTRestriction.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue(int index) {
		return getText(index);
	}

	/**
	 * Nothing is cached, so each call parses the selected value again.
	 */
	public String getText(int index) {
		ASN1ValueHolder value = getAttribute().getAttrValue(index);
		DirectoryString directoryString = DirectoryString.FACTORY.create(value);
		return directoryString.getString();
	}

}
