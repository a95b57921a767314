/*
 * Presents a certificate attribute whose first value holds an ASN.1 boolean. It turns that boolean
 * into one of two localized labels, one for limited and one for unlimited liability.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

import org.bouncycastle.asn1.ASN1Boolean;

public class ISISMTTLiabilityLimitationFlagAttribute extends
		AbstractSingleValueAttribute {

	public static String OID = "0.2.262.1.10.12.0"; //$NON-NLS-1$

	public ISISMTTLiabilityLimitationFlagAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTLiabilityLimitationFlagAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		if (isLimited()) {
			return Msg.getString("ISISMTTLiabilityLimitationFlagAttribute.LabelLimited"); //$NON-NLS-1$
		} else {
			return Msg.getString("ISISMTTLiabilityLimitationFlagAttribute.LabelUnlimited"); //$NON-NLS-1$
		}
	}

	/**
	 * Only value 0 is read. The result is true exactly when that boolean is true, and
	 * getStringValue picks its label from this result.
	 */
	public boolean isLimited() {
		ASN1Boolean value = getAttribute().getAttrValue(0)
				.toDERBoolean();
		return value.isTrue();
	}

}
