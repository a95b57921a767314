// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of ValidationReportType: the validation report of a document: one report per signature and the validation objects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationReportType", propOrder = { "signatureValidationReport", "signatureValidationObjects", "signatureValidator" })
public class ValidationReportType {

	@XmlElement(name = "SignatureValidationReport")
	protected List<SignatureValidationReportType> signatureValidationReport;

	@XmlElement(name = "SignatureValidationObjects")
	protected ValidationObjectListType signatureValidationObjects;

	@XmlElement(name = "SignatureValidator")
	protected SignatureValidatorType signatureValidator;

	public List<SignatureValidationReportType> getSignatureValidationReport() {
		if (signatureValidationReport == null) {
			signatureValidationReport = new ArrayList<>();
		}
		return this.signatureValidationReport;
	}

	public ValidationObjectListType getSignatureValidationObjects() {
		return signatureValidationObjects;
	}

	public void setSignatureValidationObjects(ValidationObjectListType value) {
		this.signatureValidationObjects = value;
	}

	public SignatureValidatorType getSignatureValidator() {
		return signatureValidator;
	}

	public void setSignatureValidator(SignatureValidatorType value) {
		this.signatureValidator = value;
	}
}
