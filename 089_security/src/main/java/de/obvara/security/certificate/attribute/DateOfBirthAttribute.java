/*
 * Single-valued date-of-birth attribute: value 0 is read as a generalized time, and the resulting
 * date is formatted in the default locale's full date-time style.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class DateOfBirthAttribute extends AbstractSingleValueAttribute {

	static public String OID = "1.3.6.1.5.5.7.9.1";

	public DateOfBirthAttribute(Attribute attribute) {
		super(attribute);
	}

	public Date getDate() {
		ASN1ValueHolder value = getAttribute().getAttrValue(0);
		try {
			// A value that is not a generalized time fails the cast; an unparsable one yields null
			// instead of a date.
			return ((ASN1GeneralizedTime) value.toASN1Primitive()).getDate();
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public String getLabel() {
		return Msg.getString("DateOfBirthAttribute.Label", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.FULL);
		return df.format(getDate());
	}

}
