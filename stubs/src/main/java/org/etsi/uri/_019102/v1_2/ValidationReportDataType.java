// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Binding of ValidationReportDataType: data backing a validation status: certificate chain, revocation and messages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationReportDataType", propOrder = { "certificateChain", "revocationStatusInformation", "additionalValidationReportData" })
public class ValidationReportDataType {

	@XmlElement(name = "CertificateChain")
	protected CertificateChainType certificateChain;

	@XmlElement(name = "RevocationStatusInformation")
	protected RevocationStatusInformationType revocationStatusInformation;

	@XmlElement(name = "AdditionalValidationReportData")
	protected AdditionalValidationReportDataType additionalValidationReportData;

	public CertificateChainType getCertificateChain() {
		return certificateChain;
	}

	public void setCertificateChain(CertificateChainType value) {
		this.certificateChain = value;
	}

	// Unlike the generated class, there is no getRevocationStatusInformation here, so the value is
	// write-only.
	public void setRevocationStatusInformation(RevocationStatusInformationType value) {
		this.revocationStatusInformation = value;
	}

	public AdditionalValidationReportDataType getAdditionalValidationReportData() {
		return additionalValidationReportData;
	}

	public void setAdditionalValidationReportData(AdditionalValidationReportDataType value) {
		this.additionalValidationReportData = value;
	}
}
