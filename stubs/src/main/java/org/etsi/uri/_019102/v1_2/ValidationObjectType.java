// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Binding of ValidationObjectType: a validation object (certificate, CRL, OCSP response, time stamp, signed data) with its id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationObjectType", propOrder = { "objectType", "validationObject", "poe", "poeProvisioning", "validationReport" })
public class ValidationObjectType {

	@XmlElement(name = "ObjectType")
	@XmlSchemaType(name = "anyURI")
	protected String objectType;

	@XmlElement(name = "ValidationObject")
	protected ValidationObjectRepresentationType validationObject;

	@XmlElement(name = "POE")
	protected POEType poe;

	@XmlElement(name = "POEProvisioning")
	protected POEProvisioningType poeProvisioning;

	@XmlElement(name = "ValidationReport")
	protected SignatureValidationReportType validationReport;

	@XmlAttribute(name = "id", required = true)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String value) {
		this.objectType = value;
	}

	public ValidationObjectRepresentationType getValidationObject() {
		return validationObject;
	}

	public void setValidationObject(ValidationObjectRepresentationType value) {
		this.validationObject = value;
	}

	// Unlike the generated class, there is no getPOE here, so the POE can be set but not read
	// back.
	public void setPOE(POEType value) {
		this.poe = value;
	}

	public POEProvisioningType getPOEProvisioning() {
		return poeProvisioning;
	}

	public void setPOEProvisioning(POEProvisioningType value) {
		this.poeProvisioning = value;
	}

	public SignatureValidationReportType getValidationReport() {
		return validationReport;
	}

	public void setValidationReport(SignatureValidationReportType value) {
		this.validationReport = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}
}
