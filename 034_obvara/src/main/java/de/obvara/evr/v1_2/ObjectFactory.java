/*
 * Registers with JAXB the element names and factory methods for one XML report schema namespace,
 * so a JAXBContext built on this package can map its complex types to and from XML. Each QName
 * constant below pairs that one namespace with one local element name, and each element factory
 * method wraps a value in a JAXBElement that carries the matching constant. The plain
 * createXxxType methods return fresh empty instances, while the element methods add a name, a
 * declared type and a scope to a value. The class has no mutable state; its constants are static
 * and final and are only read.
 */
package de.obvara.evr.v1_2;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _CertificateContent_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "CertificateContent");

	/**
	 * Every constant repeats the same namespace literal rather than sharing one, so changing the
	 * namespace means editing each QName and each annotation alike.
	 */
	private final static QName _DocumentInfo_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "DocumentInfo");

	/**
	 * Local names are case-sensitive. SignatureValidationProcessDetail here and in the annotation
	 * on createSignatureValidationProcessDetail must match letter for letter, so the name an
	 * element is written under and the name JAXB maps back agree.
	 */
	private final static QName _SignatureValidationProcessDetail_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#",
			"SignatureValidationProcessDetail");

	private final static QName _CertificateValidation_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#",
			"CertificateValidation");

	private final static QName _RevocationValidation_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#",
			"RevocationValidation");

	private final static QName _CertificatePathValidation_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#",
			"CertificatePathValidation");

	private final static QName _TimestampValidation_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#",
			"TimestampValidation");

	private final static QName _OtherValidation_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "OtherValidation");

	private final static QName _TrustService_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "TrustService");

	private final static QName _TSLInformation_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "TSLInformation");

	private final static QName _IntegrityValidation_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#",
			"IntegrityValidation");

	/**
	 * ExtendedValidationReport is declared, like the constants above it, without a scope class on
	 * its factory method, so it is a global element that can serve as a document root.
	 */
	private final static QName _ExtendedValidationReport_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#",
			"ExtendedValidationReport");

	private final static QName _ConformityCheckReport_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "ConformityCheckReport");

	/**
	 * The local name OtherAttribute differs from the Java type it wraps, SAOtherAttributeType; the
	 * only link between them is createOtherAttribute, so renaming either side means updating that
	 * method too.
	 */
	private final static QName _OtherAttribute_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "OtherAttribute");

	/**
	 * The constants from here through _ExtExtendedKeyUsageTypeOther_QNAME name child elements
	 * declared only inside ExtExtendedKeyUsageType, as the scope attribute on their factory
	 * methods shows; the XML name is just the local part, such as ServerAuth, without the long
	 * prefix the Java constant carries.
	 */
	private final static QName _ExtExtendedKeyUsageTypeServerAuth_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "ServerAuth");

	private final static QName _ExtExtendedKeyUsageTypeClientAuth_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "ClientAuth");

	private final static QName _ExtExtendedKeyUsageTypeCodeSigning_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "CodeSigning");

	private final static QName _ExtExtendedKeyUsageTypeEmailProtection_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "EmailProtection");

	private final static QName _ExtExtendedKeyUsageTypeIpsecEndSystem_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "IpsecEndSystem");

	private final static QName _ExtExtendedKeyUsageTypeIpsecTunnel_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "IpsecTunnel");

	private final static QName _ExtExtendedKeyUsageTypeIpsecUser_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "IpsecUser");

	private final static QName _ExtExtendedKeyUsageTypeTimeStamping_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "TimeStamping");

	private final static QName _ExtExtendedKeyUsageTypeOCSPSigning_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "OCSPSigning");

	private final static QName _ExtExtendedKeyUsageTypeDvcs_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "Dvcs");

	private final static QName _ExtExtendedKeyUsageTypeSbgpCertAAServerAuth_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#",
			"SbgpCertAAServerAuth");

	/**
	 * The local part keeps its underscore, Scvp_responder, while the constant and method names
	 * drop it; only the string here and in the annotation decides the XML name.
	 */
	private final static QName _ExtExtendedKeyUsageTypeScvpResponder_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "Scvp_responder");

	private final static QName _ExtExtendedKeyUsageTypeEapOverPPP_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "EapOverPPP");

	private final static QName _ExtExtendedKeyUsageTypeEapOverLAN_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "EapOverLAN");

	private final static QName _ExtExtendedKeyUsageTypeScvpServer_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "ScvpServer");

	private final static QName _ExtExtendedKeyUsageTypeScvpClient_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "ScvpClient");

	private final static QName _ExtExtendedKeyUsageTypeIpsecIKE_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "IpsecIKE");

	private final static QName _ExtExtendedKeyUsageTypeCapwapAC_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "CapwapAC");

	private final static QName _ExtExtendedKeyUsageTypeCapwapWTP_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "CapwapWTP");

	private final static QName _ExtExtendedKeyUsageTypeSmartcardlogon_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "Smartcardlogon");

	private final static QName _ExtExtendedKeyUsageTypeMacAddress_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "MacAddress");

	private final static QName _ExtExtendedKeyUsageTypeMsSGC_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "MsSGC");

	private final static QName _ExtExtendedKeyUsageTypeNsSGC_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "NsSGC");

	/**
	 * Other is the only key usage child whose factory takes String rather than Object.
	 */
	private final static QName _ExtExtendedKeyUsageTypeOther_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "Other");

	/**
	 * These last three constants name children scoped to ExtensionsType, and each pairs with a
	 * method typed to its own class rather than to Object.
	 */
	private final static QName _ExtensionsTypeExtension_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "Extension");

	private final static QName _ExtensionsTypeKeyUsage_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "KeyUsage");

	private final static QName _ExtensionsTypeExtendedKeyUsage_QNAME = new QName(
			"http://www.obvara.de/schema/evr/v1.2.1#", "ExtendedKeyUsage");

	/**
	 * JAXB creates the registry reflectively, so this public no-argument constructor must remain;
	 * it sets nothing because all the data the factory uses is static.
	 */
	public ObjectFactory() {
	}

	/**
	 * Returns a new, empty instance on every call; nothing is cached or shared, so the caller owns
	 * the result. The other createXxxType methods below follow the same pattern for their types.
	 */
	public CertificateContentType createCertificateContentType() {
		return new CertificateContentType();
	}

	public DocumentInfoType createDocumentInfoType() {
		return new DocumentInfoType();
	}

	public SignatureValidationProcessDetailType createSignatureValidationProcessDetailType() {
		return new SignatureValidationProcessDetailType();
	}

	public CertificateValidationType createCertificateValidationType() {
		return new CertificateValidationType();
	}

	public RevocationValidationType createRevocationValidationType() {
		return new RevocationValidationType();
	}

	public CertificatePathValidationType createCertificatePathValidationType() {
		return new CertificatePathValidationType();
	}

	public TimestampValidationType createTimestampValidationType() {
		return new TimestampValidationType();
	}

	public OtherValidationType createOtherValidationType() {
		return new OtherValidationType();
	}

	public TrustServiceType createTrustServiceType() {
		return new TrustServiceType();
	}

	/**
	 * Like its neighbours, this only builds the bare object; to write it under the TSLInformation
	 * name it must also go through createTSLInformation.
	 */
	public TSLInformationType createTSLInformationType() {
		return new TSLInformationType();
	}

	public IntegrityValidationType createIntegrityValidationType() {
		return new IntegrityValidationType();
	}

	public ExtendedValidationReportType createExtendedValidationReportType() {
		return new ExtendedValidationReportType();
	}

	public ConformityCheckReportType createConformityCheckReportType() {
		return new ConformityCheckReportType();
	}

	/**
	 * The type name carries an SA prefix that the element name in createOtherAttribute drops; this
	 * method builds only the object, not the named element.
	 */
	public SAOtherAttributeType createSAOtherAttributeType() {
		return new SAOtherAttributeType();
	}

	/**
	 * ValidityPeriodType, ExtensionsType and ExtensionBaseType get plain constructors here but no
	 * element method at all, so through this factory they can only be written as content inside
	 * another object.
	 */
	public ValidityPeriodType createValidityPeriodType() {
		return new ValidityPeriodType();
	}

	public ExtensionsType createExtensionsType() {
		return new ExtensionsType();
	}

	/**
	 * Because new is applied to it, ExtensionBaseType cannot be an abstract class.
	 */
	public ExtensionBaseType createExtensionBaseType() {
		return new ExtensionBaseType();
	}

	public ExtGenericType createExtGenericType() {
		return new ExtGenericType();
	}

	public ExtKeyUsageType createExtKeyUsageType() {
		return new ExtKeyUsageType();
	}

	/**
	 * ExtExtendedKeyUsageType is both the parent scope of the key usage child elements below and
	 * the value type of createExtensionsTypeExtendedKeyUsage.
	 */
	public ExtExtendedKeyUsageType createExtExtendedKeyUsageType() {
		return new ExtExtendedKeyUsageType();
	}

	/**
	 * Wraps the value so a marshaller writes it under the CertificateContent name held in the
	 * JAXBElement, with CertificateContentType as its declared type.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "CertificateContent")
	public JAXBElement<CertificateContentType> createCertificateContent(
			CertificateContentType value) {
		// The third argument, null, gives the element global scope: the JAXBElement constructor
		// replaces a null scope with its GlobalScope marker, so getScope() returns that marker
		// rather than null. The value is stored as passed, so a null value yields an element whose
		// isNil() is true.
		return new JAXBElement<CertificateContentType>(
				_CertificateContent_QNAME, CertificateContentType.class, null,
				value);
	}

	/**
	 * Same wrapping as createCertificateContent, for DocumentInfo; DocumentInfoType.class is what
	 * getDeclaredType reports, even when the value passed is an instance of a subclass.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "DocumentInfo")
	public JAXBElement<DocumentInfoType> createDocumentInfo(DocumentInfoType value) {
		return new JAXBElement<DocumentInfoType>(_DocumentInfo_QNAME,
				DocumentInfoType.class, null, value);
	}

	/**
	 * The method name drops nothing from the element name here, but the XML name still comes only
	 * from the QName and the annotation, never from the Java method name.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "SignatureValidationProcessDetail")
	public JAXBElement<SignatureValidationProcessDetailType> createSignatureValidationProcessDetail(
			SignatureValidationProcessDetailType value) {
		return new JAXBElement<SignatureValidationProcessDetailType>(
				_SignatureValidationProcessDetail_QNAME,
				SignatureValidationProcessDetailType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "CertificateValidation")
	public JAXBElement<CertificateValidationType> createCertificateValidation(
			CertificateValidationType value) {
		return new JAXBElement<CertificateValidationType>(
				_CertificateValidation_QNAME, CertificateValidationType.class,
				null, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "RevocationValidation")
	public JAXBElement<RevocationValidationType> createRevocationValidation(
			RevocationValidationType value) {
		return new JAXBElement<RevocationValidationType>(
				_RevocationValidation_QNAME, RevocationValidationType.class,
				null, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "CertificatePathValidation")
	public JAXBElement<CertificatePathValidationType> createCertificatePathValidation(
			CertificatePathValidationType value) {
		return new JAXBElement<CertificatePathValidationType>(
				_CertificatePathValidation_QNAME,
				CertificatePathValidationType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "TimestampValidation")
	public JAXBElement<TimestampValidationType> createTimestampValidation(
			TimestampValidationType value) {
		return new JAXBElement<TimestampValidationType>(
				_TimestampValidation_QNAME, TimestampValidationType.class,
				null, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "OtherValidation")
	public JAXBElement<OtherValidationType> createOtherValidation(
			OtherValidationType value) {
		return new JAXBElement<OtherValidationType>(_OtherValidation_QNAME,
				OtherValidationType.class, null, value);
	}

	/**
	 * TrustService follows the same global pattern: its own QName constant, its declared class and
	 * a null scope.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "TrustService")
	public JAXBElement<TrustServiceType> createTrustService(TrustServiceType value) {
		return new JAXBElement<TrustServiceType>(_TrustService_QNAME,
				TrustServiceType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "TSLInformation")
	public JAXBElement<TSLInformationType> createTSLInformation(TSLInformationType value) {
		return new JAXBElement<TSLInformationType>(_TSLInformation_QNAME,
				TSLInformationType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "IntegrityValidation")
	public JAXBElement<IntegrityValidationType> createIntegrityValidation(
			IntegrityValidationType value) {
		return new JAXBElement<IntegrityValidationType>(
				_IntegrityValidation_QNAME, IntegrityValidationType.class,
				null, value);
	}

	/**
	 * Wrapping is how a report becomes a named root element; for example
	 * marshaller.marshal(factory.createExtendedValidationReport(report), out) writes an
	 * ExtendedValidationReport element in the schema namespace with the report as its content.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "ExtendedValidationReport")
	public JAXBElement<ExtendedValidationReportType> createExtendedValidationReport(
			ExtendedValidationReportType value) {
		return new JAXBElement<ExtendedValidationReportType>(
				_ExtendedValidationReport_QNAME,
				ExtendedValidationReportType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "ConformityCheckReport")
	public JAXBElement<ConformityCheckReportType> createConformityCheckReport(
			ConformityCheckReportType value) {
		return new JAXBElement<ConformityCheckReportType>(
				_ConformityCheckReport_QNAME,
				ConformityCheckReportType.class, null, value);
	}

	/**
	 * The element is named OtherAttribute but its declared type is SAOtherAttributeType; as with
	 * the other global elements, the constructor below receives a null scope.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "OtherAttribute")
	public JAXBElement<SAOtherAttributeType> createOtherAttribute(
			SAOtherAttributeType value) {
		return new JAXBElement<SAOtherAttributeType>(_OtherAttribute_QNAME,
				SAOtherAttributeType.class, null, value);

	}

	/**
	 * Scoped to ExtExtendedKeyUsageType, so JAXB uses this declaration for ServerAuth only where
	 * it appears as a child of that type. The value is typed Object, so the compiler checks
	 * nothing about what is passed, and a null value produces a nil element.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "ServerAuth", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeServerAuth(
			Object value) {
		// Unlike the global elements, the scope argument is the parent class, so getScope()
		// returns ExtExtendedKeyUsageType.class. This triple of name, Object.class and parent
		// class repeats for every key usage child down to NsSGC.
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeServerAuth_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "ClientAuth", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeClientAuth(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeClientAuth_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "CodeSigning", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeCodeSigning(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeCodeSigning_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "EmailProtection", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeEmailProtection(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeEmailProtection_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "IpsecEndSystem", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeIpsecEndSystem(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeIpsecEndSystem_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "IpsecTunnel", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeIpsecTunnel(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeIpsecTunnel_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	/**
	 * IpsecUser sits between IpsecTunnel and TimeStamping; each of these methods differs from the
	 * others only in its QName constant and annotation name.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "IpsecUser", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeIpsecUser(
			Object value) {
		return new JAXBElement<Object>(_ExtExtendedKeyUsageTypeIpsecUser_QNAME,
				Object.class, ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "TimeStamping", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeTimeStamping(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeTimeStamping_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "OCSPSigning", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeOCSPSigning(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeOCSPSigning_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "Dvcs", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeDvcs(Object value) {
		return new JAXBElement<Object>(_ExtExtendedKeyUsageTypeDvcs_QNAME,
				Object.class, ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "SbgpCertAAServerAuth", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeSbgpCertAAServerAuth(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeSbgpCertAAServerAuth_QNAME,
				Object.class, ExtExtendedKeyUsageType.class, value);
	}

	/**
	 * The annotation name Scvp_responder must repeat the underscore found in
	 * _ExtExtendedKeyUsageTypeScvpResponder_QNAME, or the written and mapped names of this element
	 * will differ.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "Scvp_responder", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeScvpResponder(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeScvpResponder_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "EapOverPPP", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeEapOverPPP(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeEapOverPPP_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "EapOverLAN", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeEapOverLAN(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeEapOverLAN_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "ScvpServer", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeScvpServer(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeScvpServer_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "ScvpClient", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeScvpClient(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeScvpClient_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "IpsecIKE", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeIpsecIKE(
			Object value) {
		return new JAXBElement<Object>(_ExtExtendedKeyUsageTypeIpsecIKE_QNAME,
				Object.class, ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "CapwapAC", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeCapwapAC(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeCapwapAC_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "CapwapWTP", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeCapwapWTP(
			Object value) {
		return new JAXBElement<Object>(_ExtExtendedKeyUsageTypeCapwapWTP_QNAME,
				Object.class, ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "Smartcardlogon", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeSmartcardlogon(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeSmartcardlogon_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "MacAddress", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeMacAddress(
			Object value) {
		return new JAXBElement<Object>(
				_ExtExtendedKeyUsageTypeMacAddress_QNAME, Object.class,
				ExtExtendedKeyUsageType.class, value);
	}

	/**
	 * MsSGC and NsSGC differ by one letter in both constant and annotation; mixing them up between
	 * the two methods would swap which element each object is written under, with no compile
	 * error.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "MsSGC", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeMsSGC(Object value) {
		return new JAXBElement<Object>(_ExtExtendedKeyUsageTypeMsSGC_QNAME,
				Object.class, ExtExtendedKeyUsageType.class, value);
	}

	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "NsSGC", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<Object> createExtExtendedKeyUsageTypeNsSGC(Object value) {
		return new JAXBElement<Object>(_ExtExtendedKeyUsageTypeNsSGC_QNAME,
				Object.class, ExtExtendedKeyUsageType.class, value);
	}

	/**
	 * The only key usage child typed String: String.class as the declared type makes JAXB write
	 * the value as element text, so a value of abc becomes an Other element whose content is abc.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "Other", scope = ExtExtendedKeyUsageType.class)
	public JAXBElement<String> createExtExtendedKeyUsageTypeOther(String value) {
		// The scope is still ExtExtendedKeyUsageType.class, so Other is matched only inside that
		// parent and does not clash with any element of the same local name elsewhere.
		return new JAXBElement<String>(_ExtExtendedKeyUsageTypeOther_QNAME,
				String.class, ExtExtendedKeyUsageType.class, value);
	}

	/**
	 * Scoped to ExtensionsType; the generic parameter ties the Extension name to ExtGenericType
	 * values, while KeyUsage and ExtendedKeyUsage below use their own types.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "Extension", scope = ExtensionsType.class)
	public JAXBElement<ExtGenericType> createExtensionsTypeExtension(
			ExtGenericType value) {
		return new JAXBElement<ExtGenericType>(_ExtensionsTypeExtension_QNAME,
				ExtGenericType.class, ExtensionsType.class, value);
	}

	/**
	 * KeyUsage wraps an ExtKeyUsageType and, like its two siblings, is resolved only as a child of
	 * ExtensionsType.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "KeyUsage", scope = ExtensionsType.class)
	public JAXBElement<ExtKeyUsageType> createExtensionsTypeKeyUsage(
			ExtKeyUsageType value) {
		return new JAXBElement<ExtKeyUsageType>(_ExtensionsTypeKeyUsage_QNAME,
				ExtKeyUsageType.class, ExtensionsType.class, value);
	}

	/**
	 * Completes the nesting the scopes describe: the key usage child elements belong to
	 * ExtExtendedKeyUsageType, which this method names ExtendedKeyUsage inside ExtensionsType.
	 */
	@XmlElementDecl(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", name = "ExtendedKeyUsage", scope = ExtensionsType.class)
	public JAXBElement<ExtExtendedKeyUsageType> createExtensionsTypeExtendedKeyUsage(
			ExtExtendedKeyUsageType value) {
		// ExtExtendedKeyUsageType.class is the declared type and ExtensionsType.class the scope,
		// so getScope() on the result returns ExtensionsType.class.
		return new JAXBElement<ExtExtendedKeyUsageType>(
				_ExtensionsTypeExtendedKeyUsage_QNAME,
				ExtExtendedKeyUsageType.class, ExtensionsType.class, value);
	}

}
