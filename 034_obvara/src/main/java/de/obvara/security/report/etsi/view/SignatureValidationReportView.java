/*
 * Provides a read-only view over a JAXB-bound ETSI signature validation report, pulling out signer
 * attributes, document digest and name, timestamps, certificates and trust-service territories.
 * Most getters walk the report through Optional chains, so missing elements give empty results
 * instead of null checks at each step. Signature attributes are found by unwrapping the
 * JAXBElements in the attribute list and filtering them by class. Certificates are resolved by
 * parsing the base64 form of the first referenced validation object. Status and qualification
 * checks are delegated to a SignatureValidationReportViewV1 built from the same report in the
 * constructor.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.evr.v1_2.SAOtherAttributeType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;
import de.obvara.evr.v1_2.TSLInformationType;
import de.obvara.evr.v1_2.TrustServiceType;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.function.OnError;
import de.obvara.tools.function.Predicates;

import jakarta.xml.bind.JAXBElement;

import java.time.Instant;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.xml.datatype.XMLGregorianCalendar;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._019102.v1_2.AttributeBaseType;
import org.etsi.uri._019102.v1_2.CertificateChainType;
import org.etsi.uri._019102.v1_2.SAContactInfoType;
import org.etsi.uri._019102.v1_2.SANameType;
import org.etsi.uri._019102.v1_2.SAReasonType;
import org.etsi.uri._019102.v1_2.SASignerRoleType;
import org.etsi.uri._019102.v1_2.SATimestampType;
import org.etsi.uri._019102.v1_2.SignatureAttributesType;
import org.etsi.uri._019102.v1_2.SignatureIdentifierType;
import org.etsi.uri._019102.v1_2.SignatureQualityType;
import org.etsi.uri._019102.v1_2.SignatureValidationProcessType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.SignerInformationType;
import org.etsi.uri._019102.v1_2.SignersDocumentType;
import org.etsi.uri._019102.v1_2.VOReferenceType;
import org.etsi.uri._019102.v1_2.ValidationObjectRepresentationType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;
import org.etsi.uri._019102.v1_2.ValidationTimeInfoType;

public class SignatureValidationReportView {

	private final SignatureValidationReportType report;
	/**
	 * Delegate for status and qualification queries, always built over the same report object as
	 * this view.
	 */
	private final SignatureValidationReportViewV1 baseView;

	public SignatureValidationReportView(SignatureValidationReportType report) {
		this.report = report;
		baseView = new SignatureValidationReportViewV1(report);
	}

	/**
	 * The algorithm URI from DigestMethod and the raw digest bytes are handed to
	 * DigestTools.createDigest; a missing DigestMethod raises a NullPointerException rather than
	 * giving an empty result.
	 */
	protected IDigest asDigest(DigestAlgAndValueType digestAlgAndValue) {
		String algorithmName = digestAlgAndValue.getDigestMethod().getAlgorithm();
		return DigestTools.createDigest(algorithmName, digestAlgAndValue.getDigestValue());
	}

	/**
	 * Entries of the mixed attribute list that are not JAXBElements are dropped, the rest are
	 * unwrapped and kept only when their value is an instance of type. A report without
	 * SignatureAttributes yields an empty stream. Callers that use findAny do not fix which of
	 * several duplicate attributes they get.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends AttributeBaseType> Stream<T> getAttributes(Class<T> type) {
		return Optional.of(getReport()) //
				.map(SignatureValidationReportType::getSignatureAttributes) //
				.map(SignatureAttributesType::getSigningTimeOrSigningCertificateOrDataObjectFormat) //
				.map(List::stream) //
				.orElse(Stream.empty()) //
				.filter(JAXBElement.class::isInstance) //
				.map(JAXBElement.class::cast) //
				.map(JAXBElement::getValue) //
				.filter(type::isInstance) //
				.map(type::cast);
	}

	/**
	 * Only the first VO reference is used, and an empty reference list gives an empty result. The
	 * referenced object must be a ValidationObjectType, or the cast throws. Parse failures go
	 * through OnError.rethrow instead of becoming an empty Optional.
	 */
	protected Optional<ResolvedValidationObject<IX509PublicKeyCertificate>> getCertificate(
			VOReferenceType voReference) {
		return Optional.of(voReference) //
				.map(VOReferenceType::getVOReference) //
				.map(List::stream) //
				.flatMap(Stream::findFirst) //
				.map(ValidationObjectType.class::cast) //
				// parse the embedded certificate
				.map(OnError.rethrow((ValidationObjectType vot) -> new ResolvedValidationObject<>(vot,
						(IX509PublicKeyCertificate) CertificateTools
								.createCertificate(vot.getValidationObject().getBase64()))));
	}

	/**
	 * Reads only the first element of the report's extension content and assumes it is a
	 * JAXBElement wrapping a ConformityCheckReportType; other content raises a ClassCastException.
	 */
	public Optional<ConformityCheckReportView> getConformityCheckReport() {
		return Optional.of(getReport()) //
				.map(SignatureValidationReportType::getAny) //
				.map(List::stream) //
				.flatMap(Stream::findFirst) //
				.map(JAXBElement.class::cast) //
				.map(o -> (ConformityCheckReportType) o.getValue()) //
				.map(ConformityCheckReportView::new);
	}

	public Optional<String> getContactInfo() {
		return getContactInfoAttribute() //
				.map(SAContactInfoType::getContactInfoElement);
	}

	public Optional<SAContactInfoType> getContactInfoAttribute() {
		return getAttributes(SAContactInfoType.class).findAny();
	}

	/**
	 * Uses the proof-of-existence time of the best signature time, not the validation time
	 * returned by getValidatedAt. The conversion runs XMLGregorianCalendar to GregorianCalendar to
	 * Date to Instant.
	 */
	public Optional<Instant> getCreationTime() {
		return Optional.of(getReport()) //
				.map(SignatureValidationReportType::getValidationTimeInfo) //
				.map(ValidationTimeInfoType::getBestSignatureTime) //
				.map(poe -> poe.getPOETime().toGregorianCalendar().getTime().toInstant());
	}

	/**
	 * Gives the same result as getValidationProcessDetail: empty when there is no validation
	 * process or no extension content in it.
	 */
	public Optional<SignatureValidationProcessDetailType> getDetail() {
		SignatureValidationProcessType signatureValidationProcess = report.getSignatureValidationProcess();
		if (signatureValidationProcess == null || signatureValidationProcess.getAny() == null) {
			return Optional.empty();
		}
		// The unchecked cast assumes the extension content is a JAXBElement; a wrapped null value
		// becomes an empty Optional.
		@SuppressWarnings("unchecked")
		JAXBElement<SignatureValidationProcessDetailType> elem = (JAXBElement<SignatureValidationProcessDetailType>) signatureValidationProcess
				.getAny();
		return Optional.ofNullable(elem.getValue());
	}

	/**
	 * Takes the digest representation of the first validation object referenced by the signer's
	 * document reference.
	 */
	public Optional<IDigest> getDocumentDigest() {
		return Optional.of(getReport()) //
				.map(SignatureValidationReportType::getSignersDocument) //
				.map(SignersDocumentType::getSignersDocumentRef) //
				.map(VOReferenceType::getVOReference) //
				.flatMap(vor -> vor.stream().findFirst()) //
				.map(ValidationObjectType.class::cast) //
				.map(ValidationObjectType::getValidationObject) //
				.map(ValidationObjectRepresentationType::getDigestAlgAndValue) //
				.map(this::asDigest);
	}

	/**
	 * The reference's extension content must be a JAXBElement; values of any type other than
	 * DocumentInfoType are filtered out, giving an empty result.
	 */
	public Optional<String> getDocumentName() {
		return Optional.of(getReport()) //
				.map(SignatureValidationReportType::getSignersDocument) //
				.map(SignersDocumentType::getSignersDocumentRef) //
				.map(VOReferenceType::getAny) //
				.map(JAXBElement.class::cast) //
				.map(JAXBElement::getValue) //
				.filter(DocumentInfoType.class::isInstance) //
				.map(DocumentInfoType.class::cast) //
				.map(DocumentInfoType::getName);
	}

	/**
	 * Assumes the signature validation status is present, and reads only the first associated
	 * report data. The issuer is the first intermediate certificate, otherwise the trust anchor.
	 * For example, intermediates [A, B] give A, and no intermediates with anchor T give T.
	 */
	public Optional<ResolvedValidationObject<IX509PublicKeyCertificate>> getIssuerCertificate() {
		ValidationStatusType validationStatus = report.getSignatureValidationStatus();
		if (validationStatus.getAssociatedValidationReportData().isEmpty()) {
			return Optional.empty();
		}
		ValidationReportDataType validationReportData = validationStatus.getAssociatedValidationReportData().get(0);
		CertificateChainType certificateChain = validationReportData.getCertificateChain();
		if (certificateChain == null) {
			return Optional.empty();
		}
		VOReferenceType issuerRef = null;
		if (certificateChain.getIntermediateCertificate().isEmpty()) {
			issuerRef = certificateChain.getTrustAnchor();
		} else {
			issuerRef = certificateChain.getIntermediateCertificate().get(0);
		}
		// With neither intermediates nor a trust anchor, the signer certificate itself is
		// returned, but only when CertificateTools finds it self-signed.
		if (issuerRef == null) {
			// might be self-signed
			Optional<ResolvedValidationObject<IX509PublicKeyCertificate>> signingCertificate = getSignerCertificate();
			if (signingCertificate.isPresent()
					&& CertificateTools.isSelfSigned(signingCertificate.get().getResolved())) {
				return signingCertificate;
			}
			return Optional.empty();
		}
		return getCertificate(issuerRef);
	}

	public Optional<String> getName() {
		return getNameAttribute() //
				.map(SANameType::getNameElement);
	}

	public Optional<SANameType> getNameAttribute() {
		return getAttributes(SANameType.class).findAny();
	}

	/**
	 * Matches the attribute's type string against oid exactly; a null oid throws a
	 * NullPointerException on the first attribute checked.
	 */
	public Optional<? extends AttributeBaseType> getOtherAttribute(String oid) {
		return getAttributes(SAOtherAttributeType.class) //
				.filter(a -> oid.equals(a.getType())) //
				.findAny();
	}

	public Optional<String> getReason() {
		return getReasonAttribute() //
				.map(SAReasonType::getReasonElement);
	}

	public Optional<SAReasonType> getReasonAttribute() {
		return getAttributes(SAReasonType.class).findAny();
	}

	private SignatureValidationReportType getReport() {
		return this.report;
	}

	/**
	 * The signature algorithm is not available from this report.
	 *
	 * @return always empty
	 */
	public Optional<SignatureAlgorithm> getSignatureAlgorithm() {
		return Optional.empty();
	}

	/**
	 * Returns an empty list when the report has no SignatureQuality element.
	 */
	public List<String> getSignatureQualities() {
		return Optional.of(getReport()) //
				.map(SignatureValidationReportType::getSignatureQuality) //
				.map(SignatureQualityType::getSignatureQualityInformation) //
				.orElseGet(Collections::emptyList);
	}

	/**
	 * Wraps the validation report embedded in the timestamp's validation object in a new view of
	 * this class; a timestamp object without a report gives an empty result.
	 */
	public Optional<SignatureValidationReportView> getSignatureTimestampReport() {
		return getSignatureTimestampVO() //
				.map(ValidationObjectType::getValidationReport) //
				.map(SignatureValidationReportView::new);
	}

	public Optional<Instant> getSignatureTimestampValue() {
		return getTimestampAttribute() //
				.map(SATimestampType::getTimeStampValue) //
				.map(XMLGregorianCalendar::toGregorianCalendar) //
				.map(Calendar::toInstant);
	}

	/**
	 * Follows the first timestamp attribute to its first attribute object and from there to its
	 * first VO reference, which is cast to ValidationObjectType without a check.
	 */
	protected Optional<ValidationObjectType> getSignatureTimestampVO() {
		return getTimestampAttribute() //
				.map(SATimestampType::getAttributeObject) //
				.flatMap(ao -> ao.stream().findFirst()) //
				.flatMap(vor -> vor.getVOReference().stream().findFirst()) //
				.map(o -> (ValidationObjectType) o);
	}

	/**
	 * Digest of the signed data as recorded in the signature identifier, as opposed to the
	 * signer's document digest from getDocumentDigest.
	 */
	public Optional<IDigest> getSignedDataDigest() {
		return Optional.of(getReport()) //
				.map(SignatureValidationReportType::getSignatureIdentifier) //
				.map(SignatureIdentifierType::getDigestAlgAndValue) //
				.map(this::asDigest);
	}

	public Optional<ResolvedValidationObject<IX509PublicKeyCertificate>> getSignerCertificate() {
		return Optional.of(getReport()) //
				.map(SignatureValidationReportType::getSignerInformation) //
				.map(SignerInformationType::getSignerCertificate) //
				.flatMap(this::getCertificate);
	}

	public Optional<SASignerRoleType> getSignerRoleAttribute() {
		return getAttributes(SASignerRoleType.class).findAny();
	}

	/**
	 * Delegated to baseView, whereas getValidationStatus reads the status element of the report
	 * directly.
	 */
	public Optional<ValidationStatusType> getStatus() {
		return baseView.getStatus();
	}

	/**
	 * Uses findFirst, so with several timestamp attributes the first in list order is the one used
	 * by getSignatureTimestampValue and getSignatureTimestampVO.
	 */
	public Optional<SATimestampType> getTimestampAttribute() {
		return getAttributes(SATimestampType.class) //
				.findFirst();
	}

	/**
	 * Trust services without TSL information are skipped, and the scheme territories of the rest
	 * are flattened with duplicates removed in first-seen order. For example, services listing
	 * [DE, AT] and [DE] give [DE, AT]. The list built by toList is unmodifiable.
	 */
	public List<String> getTrustServiceTerritories() {
		@SuppressWarnings("unchecked")
		List<String> territories = getValidationProcessDetail() //
				.map(SignatureValidationProcessDetailType::getTrustService) //
				.map(trustServices -> trustServices.stream() //
						.map(TrustServiceType::getTSLInformation) //
						.filter(Predicates.isNotNull()) //
						.map(TSLInformationType::getSchemeTerritory) //
						.flatMap(List::stream) //
						.distinct() //
						.toList()) //
				.orElseGet(Collections::emptyList);
		return territories;
	}

	/**
	 * Validation time of the report, which is distinct from the best signature time used by
	 * getCreationTime.
	 */
	public Optional<Instant> getValidatedAt() {
		return Optional.ofNullable(getReport().getValidationTimeInfo()) //
				.map(ValidationTimeInfoType::getValidationTime) //
				.map(XMLGregorianCalendar::toGregorianCalendar) //
				.map(Calendar::toInstant);
	}

	/**
	 * An empty result means there is no validation process or no extension content; the content
	 * itself must be a JAXBElement, or the cast throws.
	 */
	public Optional<SignatureValidationProcessDetailType> getValidationProcessDetail() {
		SignatureValidationProcessType signatureValidationProcess = report.getSignatureValidationProcess();
		if (signatureValidationProcess == null || signatureValidationProcess.getAny() == null) {
			return Optional.empty();
		}
		@SuppressWarnings("unchecked")
		JAXBElement<SignatureValidationProcessDetailType> elem = (JAXBElement<SignatureValidationProcessDetailType>) signatureValidationProcess
				.getAny();
		return Optional.ofNullable(elem.getValue());
	}

	public Optional<ValidationStatusType> getValidationStatus() {
		return Optional.ofNullable(getReport().getSignatureValidationStatus());
	}

	/**
	 * Each of these boolean checks forwards to baseView, which was built over the same report.
	 */
	public boolean hasAnySignatureQualification(List<String> signatureQualificationUris) {
		return baseView.hasAnySignatureQualification(signatureQualificationUris);
	}

	public boolean isQualified() {
		return baseView.isQualified();
	}

	public boolean isQualifiedSignature() {
		return baseView.isQualifiedSignature();
	}

	public boolean isRegulated() {
		return baseView.isRegulated();
	}

	public boolean isValid() {
		return baseView.isValid();
	}

	public boolean usesPseudonym() {
		return baseView.usesPseudonym();
	}

}
