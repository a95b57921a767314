// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Binding of ValidationTimeInfoType: the validation time and the best signature time.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationTimeInfoType", propOrder = { "validationTime", "bestSignatureTime" })
public class ValidationTimeInfoType {

	@XmlElement(name = "ValidationTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar validationTime;

	@XmlElement(name = "BestSignatureTime")
	protected POEType bestSignatureTime;

	public XMLGregorianCalendar getValidationTime() {
		return validationTime;
	}

	public void setValidationTime(XMLGregorianCalendar value) {
		this.validationTime = value;
	}

	public POEType getBestSignatureTime() {
		return bestSignatureTime;
	}

	public void setBestSignatureTime(POEType value) {
		this.bestSignatureTime = value;
	}
}
