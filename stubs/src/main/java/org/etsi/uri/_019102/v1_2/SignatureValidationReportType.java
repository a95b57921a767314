// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of SignatureValidationReportType: the validation report of one signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureValidationReportType", propOrder = { "signatureIdentifier", "validationConstraintsEvaluationReport", "validationTimeInfo", "signersDocument", "signatureAttributes", "signerInformation", "signatureQuality", "signatureValidationProcess", "signatureValidationStatus", "any" })
public class SignatureValidationReportType {

	@XmlElement(name = "SignatureIdentifier")
	protected SignatureIdentifierType signatureIdentifier;

	@XmlElement(name = "ValidationConstraintsEvaluationReport")
	protected ValidationConstraintsEvaluationReportType validationConstraintsEvaluationReport;

	@XmlElement(name = "ValidationTimeInfo")
	protected ValidationTimeInfoType validationTimeInfo;

	@XmlElement(name = "SignersDocument")
	protected SignersDocumentType signersDocument;

	@XmlElement(name = "SignatureAttributes")
	protected SignatureAttributesType signatureAttributes;

	@XmlElement(name = "SignerInformation")
	protected SignerInformationType signerInformation;

	@XmlElement(name = "SignatureQuality")
	protected SignatureQualityType signatureQuality;

	@XmlElement(name = "SignatureValidationProcess")
	protected SignatureValidationProcessType signatureValidationProcess;

	@XmlElement(name = "SignatureValidationStatus")
	protected ValidationStatusType signatureValidationStatus;

	@XmlAnyElement(lax = true)
	protected List<Object> any;

	public SignatureIdentifierType getSignatureIdentifier() {
		return signatureIdentifier;
	}

	public void setSignatureIdentifier(SignatureIdentifierType value) {
		this.signatureIdentifier = value;
	}

	public ValidationConstraintsEvaluationReportType getValidationConstraintsEvaluationReport() {
		return validationConstraintsEvaluationReport;
	}

	public void setValidationConstraintsEvaluationReport(ValidationConstraintsEvaluationReportType value) {
		this.validationConstraintsEvaluationReport = value;
	}

	public ValidationTimeInfoType getValidationTimeInfo() {
		return validationTimeInfo;
	}

	public void setValidationTimeInfo(ValidationTimeInfoType value) {
		this.validationTimeInfo = value;
	}

	public SignersDocumentType getSignersDocument() {
		return signersDocument;
	}

	public void setSignersDocument(SignersDocumentType value) {
		this.signersDocument = value;
	}

	public SignatureAttributesType getSignatureAttributes() {
		return signatureAttributes;
	}

	public void setSignatureAttributes(SignatureAttributesType value) {
		this.signatureAttributes = value;
	}

	public SignerInformationType getSignerInformation() {
		return signerInformation;
	}

	public void setSignerInformation(SignerInformationType value) {
		this.signerInformation = value;
	}

	public SignatureQualityType getSignatureQuality() {
		return signatureQuality;
	}

	public void setSignatureQuality(SignatureQualityType value) {
		this.signatureQuality = value;
	}

	public SignatureValidationProcessType getSignatureValidationProcess() {
		return signatureValidationProcess;
	}

	public void setSignatureValidationProcess(SignatureValidationProcessType value) {
		this.signatureValidationProcess = value;
	}

	public ValidationStatusType getSignatureValidationStatus() {
		return signatureValidationStatus;
	}

	public void setSignatureValidationStatus(ValidationStatusType value) {
		this.signatureValidationStatus = value;
	}

	public List<Object> getAny() {
		if (any == null) {
			any = new ArrayList<>();
		}
		return this.any;
	}
}
