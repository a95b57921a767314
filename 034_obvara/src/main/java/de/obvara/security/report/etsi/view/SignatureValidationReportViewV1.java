/*
 * Wraps one ETSI signature validation report held as a JAXB tree and answers questions about it as
 * Optionals: status, digests, document name, certificates, attributes and qualification. Signature
 * attributes are found by unwrapping JAXBElement entries and filtering them by attribute class.
 * Certificates and the timestamp token are parsed from the bytes of the first referenced
 * validation object. The per-aspect status methods map the report's single main indication plus
 * its sub-indications onto PASSED, FAILED or INDETERMINATE for that aspect. The timestamp's own
 * nested report is wrapped in a new instance of this view, and the parsed timestamp token is
 * cached through a soft reference.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.asn1.cms.CMS;
import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.evr.v1_2.SAOtherAttributeType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.report.etsi.SignatureQuality;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.StatusSubIndication;
import de.obvara.security.report.etsi.builder.BuilderException;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._019102.v1_2.AttributeBaseType;
import org.etsi.uri._019102.v1_2.CertificateChainType;
import org.etsi.uri._019102.v1_2.SAContactInfoType;
import org.etsi.uri._019102.v1_2.SANameType;
import org.etsi.uri._019102.v1_2.SAReasonType;
import org.etsi.uri._019102.v1_2.SASignerRoleType;
import org.etsi.uri._019102.v1_2.SATimestampType;
import org.etsi.uri._019102.v1_2.SignatureAttributesType;
import org.etsi.uri._019102.v1_2.SignatureValidationProcessType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.VOReferenceType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * View based on the signature validation report of the ETSI v1.2 XML Schema.
 * 
 * @deprecated for removal
 */
@Deprecated(forRemoval = true)
class SignatureValidationReportViewV1 {

	/**
	 * The wrapped JAXB report; every getter reads it afresh, and only the timestamp token is
	 * cached.
	 */
	private SignatureValidationReportType report;

	/**
	 * Soft cache for the token parsed by getSignatureTimestamp; it is null until the first
	 * successful parse, and the garbage collector may clear it, after which the next call parses
	 * the bytes again.
	 */
	private SoftReference<ITimestampToken> signatureTimestamp;

	public SignatureValidationReportViewV1(SignatureValidationReportType report) {
		this.report = report;
	}

	/**
	 * Builds a digest from the algorithm identifier of the digest method and the raw digest value;
	 * used for both the signed-data digest and the document digest.
	 */
	protected IDigest asDigest(DigestAlgAndValueType digestAlgAndValue) {
		String algorithmName = digestAlgAndValue.getDigestMethod().getAlgorithm();
		return DigestTools.createDigest(algorithmName, digestAlgAndValue.getDigestValue());
	}

	/**
	 * Returns true as soon as the URI of any given indication is in the list; with no indications
	 * given the result is false.
	 */
	protected boolean containsOneOf(List<String> subStatus, StatusSubIndication... indications) {
		for (StatusSubIndication indication : indications) {
			if (subStatus.contains(indication.getUri())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only other-attribute entries are searched, and an entry matches when its type equals the
	 * given OID.
	 */
	public Optional<? extends AttributeBaseType> getAttribute(String oid) {
		return getAttributes(SAOtherAttributeType.class).filter(a -> oid.equals(a.getType())).findAny();
	}

	/**
	 * The attribute list mixes plain objects with JAXBElement wrappers; only wrapped entries are
	 * kept, unwrapped and narrowed to the requested class, and a report without signature
	 * attributes yields an empty stream.
	 */
	protected <T extends AttributeBaseType> Stream<T> getAttributes(Class<T> type) {
		SignatureAttributesType signatureAttributes = report.getSignatureAttributes();
		if (signatureAttributes == null) {
			return Stream.empty();
		}
		return signatureAttributes.getSigningTimeOrSigningCertificateOrDataObjectFormat().stream()
				.filter(JAXBElement.class::isInstance).map(JAXBElement.class::cast).map(e -> e.getValue())
				.filter(type::isInstance).map(type::cast);
	}

	public Optional<SAContactInfoType> getContactInfoAttribute() {
		return getAttributes(SAContactInfoType.class).findAny();
	}

	/**
	 * Uses the POE time of the best signature time from the validation time info; empty when the
	 * validation time info or the best signature time is missing.
	 */
	public Optional<Date> getCreationTime() {
		return Optional.ofNullable(getReport().getValidationTimeInfo()).map(vt -> vt.getBestSignatureTime())
				.map(c -> c.getPOETime().toGregorianCalendar().getTime());
	}

	/**
	 * Returns the value of the process's any-element read as a detail object, or null when there
	 * is no process or no such element.
	 */
	public SignatureValidationProcessDetailType getDetail() {
		SignatureValidationProcessType signatureValidationProcess = report.getSignatureValidationProcess();
		if (signatureValidationProcess != null && signatureValidationProcess.getAny() != null) {
			JAXBElement<SignatureValidationProcessDetailType> elem = (JAXBElement<SignatureValidationProcessDetailType>) signatureValidationProcess
					.getAny();
			return elem.getValue();
		}
		return null;
	}

	/**
	 * Follows signers document, its reference and the VO reference list; the first referenced
	 * object is taken as a validation object, and its digest algorithm and value become the
	 * digest.
	 */
	public Optional<IDigest> getDocumentDigest() {
		Optional<List<Object>> validationOReference = Optional.ofNullable(getReport().getSignersDocument())
				.map(sd -> sd.getSignersDocumentRef()).map(sdr -> sdr.getVOReference());
		// The emptiness check guarantees that the findFirst below finds an element.
		if (validationOReference.isPresent() && !validationOReference.get().isEmpty()) {
			return Optional.ofNullable(validationOReference.get().stream()).map(vor -> vor.findFirst().get())
					.map(ValidationObjectType.class::cast).map(vot -> vot.getValidationObject())
					.map(vo -> vo.getDigestAlgAndValue()).map(this::asDigest);
		}
		return Optional.empty();
	}

	/**
	 * The reference's any-element is unwrapped and kept only if it is a document info, so other
	 * content yields empty rather than an error.
	 */
	public Optional<String> getDocumentName() {
		return Optional.ofNullable(report.getSignersDocument()).map(sd -> sd.getSignersDocumentRef())
				.map(sdr -> sdr.getAny()).map(JAXBElement.class::cast).map(e -> ((JAXBElement<Object>) e).getValue())
				.filter(DocumentInfoType.class::isInstance).map(DocumentInfoType.class::cast)
				.map(dit -> dit.getName());
	}

	/**
	 * Walks the certificate chain of the first associated validation report data: the first
	 * intermediate certificate is taken as the issuer, and the trust anchor is used only when
	 * there are no intermediates.
	 */
	public Optional<IX509PublicKeyCertificate> getIssuerCertificate() throws CertificateException {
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

		// With neither an intermediate nor a trust anchor, the signing certificate is the only
		// candidate, and it counts as its own issuer only when it is self-signed.
		if (issuerRef == null) {
			// end certificate is root?
			VOReferenceType signingCertificateRef = certificateChain.getSigningCertificate();
			IX509PublicKeyCertificate signingCertificate = parseCertificate(signingCertificateRef);
			if (CertificateTools.isSelfSigned(signingCertificate)) {
				return Optional.of(signingCertificate);
			}
			return Optional.empty();
		}
		return Optional.ofNullable(parseCertificate(issuerRef));
	}

	/**
	 * Empty when the status is missing or when ofUri finds no indication for its URI.
	 */
	public Optional<StatusMainIndication> getMainStatus() {
		ValidationStatusType validationStatus = report.getSignatureValidationStatus();
		if (validationStatus == null) {
			return Optional.empty();
		}
		return StatusMainIndication.ofUri(validationStatus.getMainIndication());
	}

	public Optional<SANameType> getNameAttribute() {
		return getAttributes(SANameType.class).findAny();
	}

	public Optional<SAReasonType> getReasonAttribute() {
		return getAttributes(SAReasonType.class).findAny();
	}

	public SignatureValidationReportType getReport() {
		return report;
	}

    public Optional<SignatureAlgorithm> getSignatureAlgorithm() {
        return Optional.empty();
    }
    
	/**
	 * Returns the report's list of quality URIs, or an empty list when the report carries no
	 * quality element.
	 */
	public List<String> getSignatureQuality() {
		if (getReport().getSignatureQuality() == null) {
			return Collections.emptyList();
		}
		return getReport().getSignatureQuality().getSignatureQualityInformation();
	}

	/**
	 * The timestamp is decoded lazily from the first validation object of the timestamp attribute.
	 * The binary content is parsed as CMS. Parse errors surface as BuilderException,
	 * and the result is cached.
	 */
	protected Optional<ITimestampToken> getSignatureTimestamp() throws BuilderException {
		ITimestampToken timestamp = signatureTimestamp == null ? null : signatureTimestamp.get();
		if (timestamp != null) {
			return Optional.of(timestamp);
		}
		// The attribute object, its first VO reference and that reference's first entry must all
		// exist; any missing step yields empty.
		if (!getTimestampAttribute().isPresent()) {
			return Optional.empty();
		}
		if (getTimestampAttribute().get().getAttributeObject().isEmpty()) {
			return Optional.empty();
		}
		VOReferenceType vor = getTimestampAttribute().get().getAttributeObject().iterator().next();
		if (vor.getVOReference().isEmpty()) {
			return Optional.empty();
		}
		ValidationObjectType vo = (ValidationObjectType) vor.getVOReference().get(0);
		byte[] base64 = vo.getValidationObject().getBase64();

		ByteArrayLocator locator = new ByteArrayLocator(base64, "timestamp.tsr");
		try {
			ITimestampToken token = TimestampToken.create(CMS.createFromLocator(locator));
			// The cache is set only after a successful parse, so a failed parse is attempted again
			// on the next call.
			signatureTimestamp = new SoftReference<>(token);
			return Optional.of(token);
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

	/**
	 * Wraps the timestamp's own nested validation report in a new view of this class, so the same
	 * status methods work for the timestamp.
	 */
	public Optional<SignatureValidationReportViewV1> getSignatureTimestampReport() {
		ValidationObjectType timestampVO = getSignatureTimestampVO();
		if (timestampVO == null) {
			return Optional.empty();
		}
		SignatureValidationReportType validationReport = timestampVO.getValidationReport();
		if (validationReport == null) {
			return Optional.empty();
		}
		SignatureValidationReportViewV1 view = new SignatureValidationReportViewV1(validationReport);
		return Optional.of(view);
	}

	/**
	 * Performs the same walk as getSignatureTimestamp, but returns the validation object itself
	 * instead of parsing it, and null instead of an empty Optional.
	 */
	protected ValidationObjectType getSignatureTimestampVO() {
		if (!getTimestampAttribute().isPresent()) {
			return null;
		}
		if (getTimestampAttribute().get().getAttributeObject().isEmpty()) {
			return null;
		}
		VOReferenceType vor = getTimestampAttribute().get().getAttributeObject().iterator().next();
		if (vor.getVOReference().isEmpty()) {
			return null;
		}
		return (ValidationObjectType) vor.getVOReference().get(0);
	}

	/**
	 * Digest of the signed data as given in the signature identifier; empty when that identifier
	 * is absent.
	 */
	public Optional<IDigest> getSignedDataDigest() {
		return Optional.ofNullable(report.getSignatureIdentifier()).map(si -> si.getDigestAlgAndValue())
				.map(this::asDigest);
	}

	/**
	 * Parsed from the first validation object behind the signer certificate reference; empty when
	 * the signer information, the reference or its objects are missing.
	 */
	public Optional<IX509PublicKeyCertificate> getSignerCertificate() throws CertificateException {
		if (report.getSignerInformation() == null) {
			return Optional.empty();
		}
		VOReferenceType vor = report.getSignerInformation().getSignerCertificate();
		if (vor == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(parseCertificate(vor));
	}

	public Optional<SASignerRoleType> getSignerRoleAttribute() {
		return getAttributes(SASignerRoleType.class).findAny();
	}

	public Optional<ValidationStatusType> getStatus() {
		return Optional.ofNullable(getReport().getSignatureValidationStatus());
	}

	/**
	 * Maps the overall status onto the certificate aspect: PASSED passes through, FAILED is kept
	 * only with EXPIRED or NOT_YET_VALID, and any other main indication becomes INDETERMINATE only
	 * with one of the chain or proof-of-existence sub-indications listed below. For example,
	 * FAILED with HASH_FAILURE yields empty, because that failure does not concern the
	 * certificate.
	 */
	public Optional<StatusMainIndication> getStatusCertificate() {
		ValidationStatusType validationStatus = report.getSignatureValidationStatus();
		if (validationStatus == null) {
			return Optional.empty();
		}

		Optional<StatusMainIndication> mainStatus = StatusMainIndication.ofUri(validationStatus.getMainIndication());
		if (!mainStatus.isPresent()) {
			return Optional.empty();
		}

		// OK
		if (mainStatus.get().isPassed()) {
			return Optional.of(StatusMainIndication.PASSED);
		}

		List<String> subStatus = validationStatus.getSubIndication();

		// failed
		if (mainStatus.get().isFailed()) {
			if (containsOneOf(subStatus, StatusSubIndication.EXPIRED, StatusSubIndication.NOT_YET_VALID)) {
				return Optional.of(StatusMainIndication.FAILED);
			} else {
				return Optional.empty();
			}
		}

		// indetermined
		if (containsOneOf(subStatus, StatusSubIndication.NO_CERTIFICATE_CHAIN_FOUND,
				StatusSubIndication.OUT_OF_BOUNDS_NO_POE, StatusSubIndication.REVOKED_NO_POE,
				StatusSubIndication.CRYPTO_CONSTRAINTS_FAILURE_NO_POE,
				StatusSubIndication.TRY_LATER, StatusSubIndication.REVOKED_CA_NO_POE,
				StatusSubIndication.CHAIN_CONSTRAINTS_FAILURE, StatusSubIndication.CERTIFICATE_CHAIN_GENERAL_FAILURE)) {
			return Optional.of(StatusMainIndication.INDETERMINATE);
		}

		return Optional.empty();

	}

	/**
	 * Same scheme for revocation: FAILED needs REVOKED, and a main indication that is neither
	 * passed nor failed needs REVOKED_NO_POE to become INDETERMINATE.
	 */
	public Optional<StatusMainIndication> getStatusCertificateRevocation() {
		ValidationStatusType validationStatus = report.getSignatureValidationStatus();
		if (validationStatus == null) {
			return Optional.empty();
		}

		Optional<StatusMainIndication> mainStatus = StatusMainIndication.ofUri(validationStatus.getMainIndication());
		if (!mainStatus.isPresent()) {
			return Optional.empty();
		}

		// OK
		if (mainStatus.get().isPassed()) {
			return Optional.of(StatusMainIndication.PASSED);
		}

		List<String> subStatus = validationStatus.getSubIndication();

		// failed
		if (mainStatus.get().isFailed()) {
			if (containsOneOf(subStatus, StatusSubIndication.REVOKED)) {
				return Optional.of(StatusMainIndication.FAILED);
			} else {
				return Optional.empty();
			}
		}

		// indetermined
		if (containsOneOf(subStatus, StatusSubIndication.REVOKED_NO_POE)) {
			return Optional.of(StatusMainIndication.INDETERMINATE);
		}

		return Optional.empty();
	}

	/**
	 * Reads the conformity check report from the first any-element of the report and returns its
	 * main indication; empty when there is no element, a null entry at that index or no validation
	 * status.
	 */
	public Optional<StatusMainIndication> getStatusConformity() {
		if (report.getAny().isEmpty()) {
			return Optional.empty();
		}

		Object signatureConformityCheckReportObj = report.getAny().get(0);
		if (signatureConformityCheckReportObj == null) {
			return Optional.empty();
		}

		JAXBElement<ConformityCheckReportType> signatureConformityCheckReportElement = (JAXBElement<ConformityCheckReportType>) signatureConformityCheckReportObj;
		ConformityCheckReportType signatureConformityCheckReport = signatureConformityCheckReportElement.getValue();

		ValidationStatusType validationStatus = signatureConformityCheckReport.getValidationStatus();
		if (validationStatus == null) {
			return Optional.empty();
		}

		return StatusMainIndication.ofUri(validationStatus.getMainIndication());
	}

	/**
	 * Same scheme for integrity: FAILED needs a format, hash or signature crypto failure, and
	 * INDETERMINATE needs SIGNED_DATA_NOT_FOUND. For example, INDETERMINATE with TRY_LATER yields
	 * empty here but INDETERMINATE from getStatusCertificate.
	 */
	public Optional<StatusMainIndication> getStatusIntegrity() {
		ValidationStatusType validationStatus = report.getSignatureValidationStatus();
		if (validationStatus == null) {
			return Optional.empty();
		}

		Optional<StatusMainIndication> mainStatus = StatusMainIndication.ofUri(validationStatus.getMainIndication());
		if (!mainStatus.isPresent()) {
			return Optional.empty();
		}

		// OK
		if (mainStatus.get().isPassed()) {
			return Optional.of(StatusMainIndication.PASSED);
		}

		List<String> subStatus = validationStatus.getSubIndication();

		// failed
		if (mainStatus.get().isFailed()) {
			if (containsOneOf(subStatus, StatusSubIndication.FORMAT_FAILURE, StatusSubIndication.HASH_FAILURE,
					StatusSubIndication.SIG_CRYPTO_FAILURE)) {
				return Optional.of(StatusMainIndication.FAILED);
			} else {
				return Optional.empty();
			}
		}

		// indetermined
		if (containsOneOf(subStatus, StatusSubIndication.SIGNED_DATA_NOT_FOUND)) {
			return Optional.of(StatusMainIndication.INDETERMINATE);
		}
		return Optional.empty();

	}

	/**
	 * Main status of the timestamp's nested report; empty when there is no timestamp, no nested
	 * report or no recognised indication.
	 */
	public Optional<StatusMainIndication> getStatusTimestamp() {
		return getSignatureTimestampReport().map(r -> r.getMainStatus())
				.orElseGet(() -> Optional.empty());
	}

	/**
	 * Never returns null: a missing status or sub-indication list gives an empty list.
	 */
	public List<String> getSubStatus() {
		ValidationStatusType validationStatus = report.getSignatureValidationStatus();
		if (validationStatus != null) {
			List<String> subIndication = validationStatus.getSubIndication();
			if (subIndication != null) {
				return subIndication;
			}
		}
		return Collections.emptyList();
	}

	public Optional<SATimestampType> getTimestampAttribute() {
		return getAttributes(SATimestampType.class).findAny();
	}

	/**
	 * True when the report's quality URIs share at least one entry with the given list; a report
	 * without quality information matches nothing.
	 */
	public boolean hasAnySignatureQualification(List<String> signatureQualificationUris) {
		return !Collections.disjoint(getSignatureQuality(), signatureQualificationUris);
	}

	/**
	 * The generic QES URI counts for seals and signatures alike, so it satisfies this method,
	 * isQualifiedSeal and isQualifiedSignature.
	 */
	public boolean isQualified() {
		return hasAnySignatureQualification(ListTools.with(SignatureQuality.QES.getUri(),
				SignatureQuality.QESIG.getUri(), SignatureQuality.QESEAL.getUri()));
	}

	public boolean isQualifiedSeal() {
		return hasAnySignatureQualification(
				ListTools.with(SignatureQuality.QES.getUri(), SignatureQuality.QESEAL.getUri()));
	}

	public boolean isQualifiedSignature() {
		return hasAnySignatureQualification(
				ListTools.with(SignatureQuality.QES.getUri(), SignatureQuality.QESIG.getUri()));
	}

	/**
	 * Same grouping for regulated qualities: REGES satisfies both the seal and the signature
	 * variant.
	 */
	public boolean isRegulated() {
		return hasAnySignatureQualification(ListTools.with(SignatureQuality.REGES.getUri(),
				SignatureQuality.REGESIG.getUri(), SignatureQuality.REGESEAL.getUri()));
	}

	public boolean isRegulatedSeal() {
		return hasAnySignatureQualification(
				ListTools.with(SignatureQuality.REGES.getUri(), SignatureQuality.REGESEAL.getUri()));
	}

	public boolean isRegulatedSignature() {
		return hasAnySignatureQualification(
				ListTools.with(SignatureQuality.REGES.getUri(), SignatureQuality.REGESIG.getUri()));
	}
	
	/**
	 * False both when the main indication is missing or unrecognised and when it is not passed.
	 */
	public boolean isValid() {
		Optional<StatusMainIndication> status = getMainStatus();
		if (!status.isPresent()) {
			return false;
		}
		return status.get().isPassed();
	}

	/**
	 * Only the first referenced validation object is read, and its bytes are handed to
	 * CertificateTools; returns null when the reference lists no objects.
	 */
	protected IX509PublicKeyCertificate parseCertificate(VOReferenceType vor) throws CertificateException {
		Iterator<Object> iValidationObject = vor.getVOReference().iterator();
		if (!iValidationObject.hasNext()) {
			return null;
		}

		ValidationObjectType vo = (ValidationObjectType) iValidationObject.next();
		byte[] base64 = vo.getValidationObject().getBase64();
		return (IX509PublicKeyCertificate) CertificateTools.createCertificate(base64);
	}

	/**
	 * A missing pseudonym flag counts as no pseudonym, and so does missing signer information.
	 */
	public boolean usesPseudonym() {
		if (report.getSignerInformation() == null) {
			return false;
		}
		Boolean result = report.getSignerInformation().isPseudonym();
		return result == null ? false : result.booleanValue();

	}

}
