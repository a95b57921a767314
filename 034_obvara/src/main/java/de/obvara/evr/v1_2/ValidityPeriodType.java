package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The validity period of a certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidityPeriodType", propOrder = { "notBefore", "notAfter" })
public class ValidityPeriodType {

	// Mapped to xs:dateTime; the calendar's time zone, if set, is written with the value.
	@XmlElement(name = "NotBefore", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar notBefore;

	@XmlElement(name = "NotAfter", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar notAfter;

	// NotBefore is always written before NotAfter, whichever setter runs first.
	public void setNotBefore(XMLGregorianCalendar value) {
		this.notBefore = value;
	}

	public void setNotAfter(XMLGregorianCalendar value) {
		this.notAfter = value;
	}

}
