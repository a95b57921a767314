// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Factory for the validation report binding classes, with the root element ValidationReport and
 * the signature attribute elements the report code writes.
 */
@XmlRegistry
public class ObjectFactory {

	private final static String NS = "http://uri.etsi.org/19102/v1.2.1#";

	public ObjectFactory() {
	}

	public ValidationReportType createValidationReportType() {
		return new ValidationReportType();
	}

	public SignatureValidationReportType createSignatureValidationReportType() {
		return new SignatureValidationReportType();
	}

	public SignatureIdentifierType createSignatureIdentifierType() {
		return new SignatureIdentifierType();
	}

	public ValidationTimeInfoType createValidationTimeInfoType() {
		return new ValidationTimeInfoType();
	}

	public POEType createPOEType() {
		return new POEType();
	}

	public POEProvisioningType createPOEProvisioningType() {
		return new POEProvisioningType();
	}

	public VOReferenceType createVOReferenceType() {
		return new VOReferenceType();
	}

	public SignersDocumentType createSignersDocumentType() {
		return new SignersDocumentType();
	}

	public SignatureAttributesType createSignatureAttributesType() {
		return new SignatureAttributesType();
	}

	public SATimestampType createSATimestampType() {
		return new SATimestampType();
	}

	public SASignerRoleType createSASignerRoleType() {
		return new SASignerRoleType();
	}

	public SAOneSignerRoleType createSAOneSignerRoleType() {
		return new SAOneSignerRoleType();
	}

	public SAReasonType createSAReasonType() {
		return new SAReasonType();
	}

	public SANameType createSANameType() {
		return new SANameType();
	}

	public SAContactInfoType createSAContactInfoType() {
		return new SAContactInfoType();
	}

	public SignerInformationType createSignerInformationType() {
		return new SignerInformationType();
	}

	public SignatureQualityType createSignatureQualityType() {
		return new SignatureQualityType();
	}

	public SignatureValidationProcessType createSignatureValidationProcessType() {
		return new SignatureValidationProcessType();
	}

	public ValidationStatusType createValidationStatusType() {
		return new ValidationStatusType();
	}

	public ValidationReportDataType createValidationReportDataType() {
		return new ValidationReportDataType();
	}

	public CertificateChainType createCertificateChainType() {
		return new CertificateChainType();
	}

	public RevocationStatusInformationType createRevocationStatusInformationType() {
		return new RevocationStatusInformationType();
	}

	public AdditionalValidationReportDataType createAdditionalValidationReportDataType() {
		return new AdditionalValidationReportDataType();
	}

	public TypedDataType createTypedDataType() {
		return new TypedDataType();
	}

	public ValidationObjectListType createValidationObjectListType() {
		return new ValidationObjectListType();
	}

	public ValidationObjectType createValidationObjectType() {
		return new ValidationObjectType();
	}

	public ValidationObjectRepresentationType createValidationObjectRepresentationType() {
		return new ValidationObjectRepresentationType();
	}

	@XmlElementDecl(namespace = NS, name = "ValidationReport")
	public JAXBElement<ValidationReportType> createValidationReport(ValidationReportType value) {
		return new JAXBElement<>(new QName(NS, "ValidationReport"), ValidationReportType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "SignatureTimeStamp", scope = SignatureAttributesType.class)
	public JAXBElement<SATimestampType> createSignatureAttributesTypeSignatureTimeStamp(SATimestampType value) {
		return new JAXBElement<>(new QName(NS, "SignatureTimeStamp"), SATimestampType.class, SignatureAttributesType.class, value);
	}

	@XmlElementDecl(namespace = NS, name = "DocTimeStamp", scope = SignatureAttributesType.class)
	public JAXBElement<SATimestampType> createSignatureAttributesTypeDocTimeStamp(SATimestampType value) {
		return new JAXBElement<>(new QName(NS, "DocTimeStamp"), SATimestampType.class, SignatureAttributesType.class, value);
	}

	@XmlElementDecl(namespace = NS, name = "SignerRole", scope = SignatureAttributesType.class)
	public JAXBElement<SASignerRoleType> createSignatureAttributesTypeSignerRole(SASignerRoleType value) {
		return new JAXBElement<>(new QName(NS, "SignerRole"), SASignerRoleType.class, SignatureAttributesType.class, value);
	}

	@XmlElementDecl(namespace = NS, name = "Reason", scope = SignatureAttributesType.class)
	public JAXBElement<SAReasonType> createSignatureAttributesTypeReason(SAReasonType value) {
		return new JAXBElement<>(new QName(NS, "Reason"), SAReasonType.class, SignatureAttributesType.class, value);
	}

	@XmlElementDecl(namespace = NS, name = "Name", scope = SignatureAttributesType.class)
	public JAXBElement<SANameType> createSignatureAttributesTypeName(SANameType value) {
		return new JAXBElement<>(new QName(NS, "Name"), SANameType.class, SignatureAttributesType.class, value);
	}

	@XmlElementDecl(namespace = NS, name = "ContactInfo", scope = SignatureAttributesType.class)
	public JAXBElement<SAContactInfoType> createSignatureAttributesTypeContactInfo(SAContactInfoType value) {
		return new JAXBElement<>(new QName(NS, "ContactInfo"), SAContactInfoType.class, SignatureAttributesType.class, value);
	}

}
