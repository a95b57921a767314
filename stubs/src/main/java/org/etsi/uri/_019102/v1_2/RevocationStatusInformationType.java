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
 * Binding of RevocationStatusInformationType: revocation of a certificate: certificate, time, reason and revocation object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RevocationStatusInformationType", propOrder = { "validationObjectId", "revocationTime", "revocationReason", "revocationObject" })
public class RevocationStatusInformationType {

	@XmlElement(name = "ValidationObjectId")
	protected VOReferenceType validationObjectId;

	@XmlElement(name = "RevocationTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar revocationTime;

	@XmlElement(name = "RevocationReason")
	@XmlSchemaType(name = "anyURI")
	protected String revocationReason;

	@XmlElement(name = "RevocationObject")
	protected VOReferenceType revocationObject;

	public void setValidationObjectId(VOReferenceType value) {
		this.validationObjectId = value;
	}

	public void setRevocationTime(XMLGregorianCalendar value) {
		this.revocationTime = value;
	}

	public String getRevocationReason() {
		return revocationReason;
	}

	public void setRevocationReason(String value) {
		this.revocationReason = value;
	}

	public void setRevocationObject(VOReferenceType value) {
		this.revocationObject = value;
	}
}
