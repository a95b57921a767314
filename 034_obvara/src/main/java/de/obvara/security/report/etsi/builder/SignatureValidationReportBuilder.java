/*
 * Builds the ETSI signature validation report for one signature entry's validation state,
 * including the extended process detail the standard structure has no place for. build() fills
 * each report section from that state in turn: identifier, signer, times, signer's document,
 * quality, process detail, attributes and overall status. Failure and indeterminate
 * sub-indications are gathered per aspect (integrity, modification, certificate, crypto) into
 * insertion-ordered sets, so duplicates drop out. Certificates, revocation data and the signed
 * document are referenced through validation objects from the shared validation object context,
 * with the matching VO builder supplied for creation. The total-status flag, signed document
 * provider and document timestamp states must be set before build() to take effect.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.CertificateContentType;
import de.obvara.evr.v1_2.CertificateValidationType;
import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.evr.v1_2.IntegrityValidationType;
import de.obvara.evr.v1_2.RevocationValidationType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;
import de.obvara.evr.v1_2.TSLInformationType;
import de.obvara.evr.v1_2.TimestampValidationType;
import de.obvara.evr.v1_2.TrustServiceType;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.ITrustService;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.TrustServiceTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.ISignedDocumentProvider;
import de.obvara.security.report.etsi.AdESLevel;
import de.obvara.security.report.etsi.ChangeLevel;
import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.security.report.etsi.RevocationReason;
import de.obvara.security.report.etsi.SignatureQuality;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.StatusSubIndication;
import de.obvara.security.report.etsi.TypeOfProof;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSCrypto;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSModification;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSQualificationCertificate;
import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationAspect;
import de.obvara.security.validation.QCType;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.function.Predicates;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.string.StringTools;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._019102.v1_2.CertificateChainType;
import org.etsi.uri._019102.v1_2.POEType;
import org.etsi.uri._019102.v1_2.RevocationStatusInformationType;
import org.etsi.uri._019102.v1_2.SignatureAttributesType;
import org.etsi.uri._019102.v1_2.SignatureIdentifierType;
import org.etsi.uri._019102.v1_2.SignatureQualityType;
import org.etsi.uri._019102.v1_2.SignatureValidationProcessType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.SignerInformationType;
import org.etsi.uri._019102.v1_2.SignersDocumentType;
import org.etsi.uri._019102.v1_2.VOReferenceType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;
import org.etsi.uri._019102.v1_2.ValidationTimeInfoType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder for SignatureValidationReport
 *
 */
public class SignatureValidationReportBuilder extends AbstractBuilder<SignatureValidationReportType> {
	/**
	 * Used where an I/O or certificate parsing error is logged and then replaced by a fallback
	 * value: a document size of -1, no policy quality, or "not elDIV".
	 */
	private static final Logger Log = LoggerFactory.getLogger(SignatureValidationReportBuilder.class);

	/**
	 * The validation state of the one signature entry this report describes; every section reads
	 * it through getState().
	 */
	private final IVSSignatureEntry state;

	/**
	 * Passed to ValidationStatusBuilder only for the top-level signature status in
	 * createSignatureValidationStatus. Every nested status (integrity, certificate, revocation,
	 * timestamp) passes false instead.
	 */
	private boolean totalStatus = true;

	/**
	 * Optional. When it is null, or yields no signed document, createSignersDocument writes only
	 * the digest and no document reference.
	 */
	private ISignedDocumentProvider signedDocumentProvider;

	/**
	 * Handed unchanged to SignatureAttributesBuilder; it stays null unless the setter is called
	 * before build().
	 */
	private List<IVSTimestampEntry> documentTimestampStates;


	/**
	 * Constructor
	 *
	 * @param context
	 * @param signatureEntryState
	 */
	public SignatureValidationReportBuilder(ValidationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		// The context is shared with every delegated builder, so validation objects created here
		// and in sub-builders go into the same report context.
		super(context);
		this.state = signatureEntryState;
	}

	@Override
	public SignatureValidationReportType build() throws BuilderException {
		SignatureValidationReportType signatureValidationReport = VR12F.createSignatureValidationReportType();
		signatureValidationReport.setSignatureIdentifier(createSignatureIdentifier());
		signatureValidationReport.setSignerInformation(createSignerInformation());
		signatureValidationReport.setValidationTimeInfo(createValidationTimeInfo());
		signatureValidationReport.setSignersDocument(createSignersDocument());
		signatureValidationReport.setSignatureQuality(createSignatureQuality());
		signatureValidationReport.setSignatureValidationProcess(createSignatureValidationProcess());

		signatureValidationReport.setSignatureAttributes(createSignatureAttributes());
		signatureValidationReport.setSignatureValidationStatus(createSignatureValidationStatus());

		return signatureValidationReport;
	}

	/**
	 * Returns TRUE or null, never FALSE, so the StoredOnSSCD attribute is omitted rather than
	 * written as false. A missing QC state, missing QC info or a negative flag all give null.
	 */
	private Boolean checkStoredOnSSCD(IVSCertificate certificateState) {
		IVSQualificationCertificate qcState = certificateState.getQcState();
		boolean indicated = Optional.ofNullable(qcState).map(s -> s.getQcInfo()).map(i -> i.isStoredOnSSCD())
				.orElse(false);
		if (indicated == true) {
			return true;
		}
		return null;
	}

	/**
	 * Walks the path from the leaf upward through getIssuerCertificate. The leaf becomes the
	 * signing certificate, each issuer below the trust anchor an intermediate, and the anchor
	 * itself the trust anchor. Example: path leaf L, issuer I, issuer A with A equal to the path's
	 * trust anchor gives signing L, intermediates [I], anchor A. Returns null when the certificate
	 * state has no path.
	 */
	private CertificateChainType createCertificateChain() {
		IVSCertificatePath certificatePathState = getState().getCertificateState()
				.getCertificatePathState();
		if (certificatePathState == null) {
			return null;
		}
		CertificateChainType certificateChain = VR12F.createCertificateChainType();
		IX509CertificatePath certPath = certificatePathState.getCertPath();
		IX509Certificate trustAnchor = certificatePathState.getTrustAnchor();
		// signing certificate
		IX509Certificate certificate = certPath.getLeafCertificate();
		if (certificate != null) {
			IVSCertificate currentCertificateState = certificatePathState.getCertificateState(certificate);
			ValidationObjectType voCertificate = getValidationObjectContext().getOrCreateValidationObject(
					currentCertificateState, () -> {
						return delegateBuild(new VOCertificateBuilder(getContext(), currentCertificateState));
					});
			VOReferenceType voReference = VR12F.createVOReferenceType();
			voReference.getVOReference().add(voCertificate);
			certificateChain.setSigningCertificate(voReference);
		}
		// From here the variable holds the next certificate up the chain; the loop advances it one
		// issuer at a time.
		certificate = (IX509Certificate) certPath.getIssuerCertificate(certificate);
		while (true) {
			if (certificate == null) {
				break;
			}
			// Stopping on the anchor keeps it out of the intermediate list, so it is only emitted
			// by the block after the loop.
			if (certificate.equals(trustAnchor)) {
				break;
			}
			IVSCertificate currentCertificateState = certificatePathState.getCertificateState(certificate);
			ValidationObjectType voCertificate = getValidationObjectContext().getOrCreateValidationObject(
					currentCertificateState, () -> {
						return delegateBuild(new VOCertificateBuilder(getContext(), currentCertificateState));
					});
			VOReferenceType voReference = VR12F.createVOReferenceType();
			voReference.getVOReference().add(voCertificate);
			certificateChain.getIntermediateCertificate().add(voReference);
			certificate = (IX509Certificate) certPath.getIssuerCertificate(certificate);
		}
		// certificates from issuer() maybe does not contain trust anchor
		if (certificate != null) {
			// After the loop the variable is non-null only if the loop broke on
			// equals(trustAnchor), so this block always emits the anchor. If the chain ran out
			// first, no trust anchor element is set.
			IVSCertificate currentCertificateState = certificatePathState.getCertificateState(certificate);
			ValidationObjectType voCertificate = getValidationObjectContext().getOrCreateValidationObject(
					currentCertificateState, () -> {
						return delegateBuild(new VOCertificateBuilder(getContext(), currentCertificateState));
					});
			VOReferenceType voReference = VR12F.createVOReferenceType();
			voReference.getVOReference().add(voCertificate);
			certificateChain.setTrustAnchor(voReference);
		}
		return certificateChain;
	}

	/**
	 * Only an invalid or unknown certificate state yields sub-indications; a valid or missing one
	 * gives an empty list. The set keeps the first-seen order and drops repeats, such as REVOKED
	 * coming from both OCSP and CRL.
	 */
	protected List<String> createCertificateStatusSubIndication() throws BuilderException {
		Set<String> result = new LinkedHashSet<>();
		if (getState().getCertificateState() != null) {
			if (getState().getCertificateState().isInvalid()) {
				createCertificateStatusSubIndicationFailed(result);
			} else if (getState().getCertificateState().isUnknown()) {
				createCertificateStatusSubIndicationIndeterminate(result);
			}
		}
		return new ArrayList<>(result);
	}

	/**
	 * Repeats the invalid check because createStatusSubIndicationFailed calls it without checking
	 * first. The validity period is compared with the entry's reference date: before notBefore
	 * gives NOT_YET_VALID, after notAfter gives EXPIRED. A date exactly on either bound adds
	 * neither.
	 */
	protected void createCertificateStatusSubIndicationFailed(Set<String> result) throws BuilderException {
		if (getState().getCertificateState() != null && getState().getCertificateState().isInvalid()) {
			if (getState().getCertificateState().getValidityPeriodState().isInvalid()) {
				IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) getState()
						.getCertificateState().getValidationTarget().getImpl();
				Date refTime = getState().getReferenceDate();
				if (refTime.before(certificate.getNotBefore())) {
					result.add(StatusSubIndication.NOT_YET_VALID.getUri());
				} else if (refTime.after(certificate.getNotAfter())) {
					result.add(StatusSubIndication.EXPIRED.getUri());
				}
			}
			IVSRevocation revState = getState().getCertificateState().getOCSPState();
			// Only revocation states with severity 0 contribute here; the same filter is used for
			// CRL below and in the indeterminate case.
			if (revState != null && revState.getSeverity() == 0) {
				if (revState.isInvalid()) {
					result.add(StatusSubIndication.REVOKED.getUri());
				}
			}
			revState = getState().getCertificateState().getCRLState();
			if (revState != null && revState.getSeverity() == 0) {
				if (revState.isInvalid()) {
					result.add(StatusSubIndication.REVOKED.getUri());
				}
			}
		}
	}

	/**
	 * Adds NO_CERTIFICATE_CHAIN_FOUND for a path that is not valid and has no trust anchor,
	 * TRY_LATER for an unknown OCSP or CRL result of severity 0, and
	 * CERTIFICATE_CHAIN_GENERAL_FAILURE for an unknown path. These checks are independent, so
	 * several may be added together.
	 */
	protected void createCertificateStatusSubIndicationIndeterminate(Set<String> result) throws BuilderException {
		if (getState().getCertificateState() != null && getState().getCertificateState().isUnknown()) {
			IVSCertificatePath pathState = getState().getCertificateState().getCertificatePathState();
			if (pathState != null && !pathState.isValid() && pathState.getTrustAnchor() == null) {
				result.add(StatusSubIndication.NO_CERTIFICATE_CHAIN_FOUND.getUri());
			}
			IVSRevocation revState = getState().getCertificateState().getOCSPState();
			if (revState != null && revState.getSeverity() == 0) {
				if (revState.isUnknown()) {
					result.add(StatusSubIndication.TRY_LATER.getUri());
				}
			}
			revState = getState().getCertificateState().getCRLState();
			if (revState != null && revState.getSeverity() == 0) {
				if (revState.isUnknown()) {
					result.add(StatusSubIndication.TRY_LATER.getUri());
				}
			}
			if (pathState != null && pathState.isUnknown()) {
				// total indeterminate caused by path cannot be described in
				// ETSI report!
				result.add(StatusSubIndication.CERTIFICATE_CHAIN_GENERAL_FAILURE.getUri());
			}
		}
	}

	/**
	 * The certificate status is built with a false total flag, then extended with the certificate
	 * sub-indications. The revocation part is null when no revocation state of severity 0 exists.
	 */
	private CertificateValidationType createCertificateValidation() {
		CertificateValidationType result = EVR12F.createCertificateValidationType();
		result.setRevocationValidation(createRevocationValidation());
		ValidationStatusType validationStatus = delegateBuild(
				new ValidationStatusBuilder(getContext(), getState().getCertificateState(), false));
		List<String> statusSubIndication = createCertificateStatusSubIndication();
		validationStatus.getSubIndication().addAll(statusSubIndication);
		result.setValidationStatus(validationStatus);

		result.setStoredOnSSCD(checkStoredOnSSCD(getState().getCertificateState()));
		return result;
	}

	/**
	 * Looks up the crypto aspect by the IVSCrypto class name and returns silently when it is not
	 * registered. It is reached only through createStatusSubIndicationIndeterminate, yet adds
	 * CRYPTO_CONSTRAINTS_FAILURE when the crypto state is invalid.
	 */
	protected void createCryptoStatusSubIndicationIndeterminate(Set<String> result) throws BuilderException {
		IValidationAspect cryptoAspect = getState().getAspect(IVSCrypto.class.getName());
		if (cryptoAspect == null) {
			return;
		}
		IVSCrypto cryptoState = (IVSCrypto) cryptoAspect.getState();
		if (cryptoState.isInvalid()) {
			result.add(StatusSubIndication.CRYPTO_CONSTRAINTS_FAILURE.getUri());
		}
	}

	/**
	 * Passes a null digest state through as null, so callers can leave the digest element unset.
	 */
	private DigestAlgAndValueType createDigestAlgAndValue(IVSDigest digestState) {
		if (digestState == null) {
			return null;
		}
		return delegateBuild(new DigestAlgAndValueBuilder(getContext()).withDigestState(digestState));
	}

	/**
	 * Same pattern as the certificate sub-indications, but driven by the signature state; valid or
	 * missing signature states give an empty list.
	 */
	protected List<String> createIntegrityStatusSubIndication() throws BuilderException {
		Set<String> result = new LinkedHashSet<>();
		if (getState().getSignatureState() != null) {
			if (getState().getSignatureState().isInvalid()) {
				createIntegrityStatusSubIndicationFailed(result);
			} else if (getState().getSignatureState().isUnknown()) {
				createIntegrityStatusSubIndicationIndeterminate(result);
			}
		}
		return new ArrayList<>(result);
	}

	/**
	 * Every invalid digest tries to add HASH_FAILURE, but the set keeps it only once.
	 * SIG_CRYPTO_FAILURE comes from the nested signature state of the signature, not from the
	 * digests.
	 */
	protected void createIntegrityStatusSubIndicationFailed(Set<String> result) throws BuilderException {
		IVSSignature signatureState = getState().getSignatureState();
		if (signatureState != null) {
			for (IVSDigest digestState : signatureState.getDigestStates()) {
				if (digestState.isInvalid()) {
					result.add(StatusSubIndication.HASH_FAILURE.getUri());
				}
			}
			if (signatureState.getSignatureState() != null) {
				if (signatureState.getSignatureState().isInvalid()) {
					result.add(StatusSubIndication.SIG_CRYPTO_FAILURE.getUri());
				}
			}
		}
	}

	/**
	 * A digest that is undefined or unknown means the signed data could not be checked, reported
	 * as SIGNED_DATA_NOT_FOUND.
	 */
	protected void createIntegrityStatusSubIndicationIndeterminate(Set<String> result) throws BuilderException {
		IVSSignature signatureState = getState().getSignatureState();
		if (signatureState != null) {
			for (IVSDigest digestState : signatureState.getDigestStates()) {
				if (digestState.isUndefined() || digestState.isUnknown()) {
					result.add(StatusSubIndication.SIGNED_DATA_NOT_FOUND.getUri());
				}
			}
		}
	}

	/**
	 * Integrity covers both the signature and its modification state: two statuses are built and
	 * merged, so the worse main indication wins and both sub-indication lists are kept. The
	 * integer change level is mapped through ChangeLevel.ofValue, and values it does not know
	 * leave ChangeLevel unset.
	 */
	private IntegrityValidationType createIntegrityValidation() {
		IntegrityValidationType result = EVR12F.createIntegrityValidationType();
		ValidationStatusType signatureStatus = delegateBuild(
				new ValidationStatusBuilder(getContext(), getState().getSignatureState(), false));
		signatureStatus.getSubIndication().addAll(createIntegrityStatusSubIndication());
		ValidationStatusType modificationStatus = delegateBuild(
				new ValidationStatusBuilder(getContext(), getState().getModificationState(), false));
		modificationStatus.getSubIndication().addAll(createModificationStatusSubIndication());
		// merge status info
		ValidationStatusType validationStatus = merge(signatureStatus, modificationStatus);
		result.setValidationStatus(validationStatus);
		int changeLevel = getState().getModificationState().getChangeLevel();
		Optional<ChangeLevel> changeLevelObj = ChangeLevel.ofValue(changeLevel);
		if (changeLevelObj.isPresent()) {
			result.setChangeLevel(changeLevelObj.get().getUri());
		}
		return result;
	}

	/**
	 * Same pattern for the modification state; only invalid or unknown states produce entries.
	 */
	protected List<String> createModificationStatusSubIndication() throws BuilderException {
		Set<String> result = new LinkedHashSet<>();
		if (getState().getModificationState() != null) {
			if (getState().getModificationState().isInvalid()) {
				createModificationStatusSubIndicationFailed(result);
			} else if (getState().getModificationState().isUnknown()) {
				createModificationStatusSubIndicationIndeterminate(result);
			}
		}
		return new ArrayList<>(result);
	}

	/**
	 * Checks invalidity itself because createStatusSubIndicationFailed calls it directly; every
	 * invalid modification maps to one sub-indication.
	 */
	protected void createModificationStatusSubIndicationFailed(Set<String> result) throws BuilderException {
		IVSModification modificationState = getState().getModificationState();
		if (modificationState.isInvalid()) {
			// change severity or add differentiation of modification state
			// our model doesn't show any difference between violations of
			// prohibited and in-/allowed changes
			result.add(StatusSubIndication.INVALID_MODIFICATIONS.getUri());
		}
	}

	protected void createModificationStatusSubIndicationIndeterminate(Set<String> result) throws BuilderException {
		IVSModification modificationState = getState().getModificationState();
		if (modificationState.isInvalid()) {
			// change severity or add differentiation of modification state
			// our model doesn't show any difference between violations of
			// prohibited and in-/allowed changes
			result.add(StatusSubIndication.INVALID_MODIFICATIONS.getUri());
		}
	}

	/**
	 * Prefers OCSP. The CRL state is consulted only when OCSP yields no revocation information,
	 * and the revocation validation object is built from whichever source supplied the result.
	 * When neither reports a revocation the method returns null and no references are created.
	 */
	private RevocationStatusInformationType createRevocationStatusInformation() {
		IVSCertificate certificateState = getState().getCertificateState();
		RevocationStatusInformationType result = createRevocationStatusInformation(certificateState.getOCSPState());
		ValidationObjectType revocationObject = null;
		if (result == null) {
			result = createRevocationStatusInformation(certificateState.getCRLState());
			if (result != null) {
				// actually the VO has to be created as FullCRL
				revocationObject = getValidationObjectContext().getOrCreateValidationObject(
						certificateState.getCRLState(), () -> {
							return delegateBuild(new VOCRLBuilder(getContext(), certificateState.getCRLState()));
						});
			}
		} else {
			revocationObject = getValidationObjectContext().getOrCreateValidationObject(
					certificateState.getOCSPState(), () -> {
						return delegateBuild(new VOOCSPResponseBuilder(getContext(),
								certificateState.getOCSPState()));
					});
		}
		// Links the revocation data to its source object and to the validation object of the
		// certificate it concerns; the certificate VO comes from the same context as elsewhere,
		// keyed by the certificate state.
		if (result != null) {
			VOReferenceType revocationObjectReference = VR12F.createVOReferenceType();
			revocationObjectReference.getVOReference().add(revocationObject);
			result.setRevocationObject(revocationObjectReference);
			ValidationObjectType voCertificate = getValidationObjectContext().getOrCreateValidationObject(
					certificateState, () -> {
						return delegateBuild(new VOCertificateBuilder(getContext(), certificateState));
					});
			VOReferenceType certificateReference = VR12F.createVOReferenceType();
			certificateReference.getVOReference().add(voCertificate);
			result.setValidationObjectId(certificateReference);
		}
		return result;
	}

	/**
	 * Produces information only for a revocation state that is neither undefined nor valid and has
	 * a successful request carrying a revocation date; every other case returns null. A reason
	 * code that RevocationReason.ofValue does not map becomes the unspecified reason rather than
	 * failing.
	 */
	private RevocationStatusInformationType createRevocationStatusInformation(IVSRevocation revocationState) {
		if (revocationState == null) {
			return null;
		}
		if (revocationState.isUndefined() || revocationState.isValid()) {
			return null;
		}
		IVSRevocationRequest requestState = revocationState.getSuccessfulRequestState();
		if (requestState == null) {
			return null;
		}
		if (requestState.getRevocationDate() == null) {
			return null;
		}
		RevocationStatusInformationType revocationStatusInformation = VR12F
				.createRevocationStatusInformationType();
		revocationStatusInformation.setRevocationTime(toXMLGregorianCalender(requestState
				.getRevocationDate()));
		RevocationReason reason = RevocationReason.ofValue(requestState.getRevocationReason());
		if (reason == null) {
			// defaulting
			reason = RevocationReason.unspecified;
		}
		revocationStatusInformation.setRevocationReason(reason.getUri());
		return revocationStatusInformation;
	}

	/**
	 * Takes the OCSP state when it exists with severity 0. Otherwise it falls back to a CRL state
	 * with severity 0, so an OCSP state of another severity is passed over. With neither, it
	 * returns null and the element is omitted.
	 */
	private RevocationValidationType createRevocationValidation() {
		RevocationValidationType result = EVR12F.createRevocationValidationType();
		IVSRevocation revState = null;
		if (getState().getCertificateState() != null) {
			IVSRevocation revStateCandidate = getState().getCertificateState().getOCSPState();
			if (revStateCandidate != null && revStateCandidate.getSeverity() == 0) {
				revState = revStateCandidate;
			} else {
				revStateCandidate = getState().getCertificateState().getCRLState();
				if (revStateCandidate != null && revStateCandidate.getSeverity() == 0) {
					revState = revStateCandidate;
				}
			}
		}
		if (revState == null) {
			return null;
		}
		ValidationStatusType validationStatus = delegateBuild(new ValidationStatusBuilder(getContext(),
				revState, false));
		result.setValidationStatus(validationStatus);
		return result;
	}

	/**
	 * The document timestamp states must be handed over before delegating, since the attributes
	 * builder receives nothing else from this class.
	 */
	private SignatureAttributesType createSignatureAttributes() {
		SignatureAttributesBuilder builder = new SignatureAttributesBuilder(getContext(), getState());
		builder.setDocumentTimestampStates(getDocumentTimestampStates());
		return delegateBuild(builder);
	}

	/**
	 * Only the first digest state identifies the signature. HashOnly and DocHashOnly are written
	 * as false in every case, whether or not a digest was found.
	 */
	private SignatureIdentifierType createSignatureIdentifier() {
		SignatureIdentifierType signatureIdentifier = VR12F.createSignatureIdentifierType();
		IVSSignature signatureState = getState().getSignatureState();
		if (signatureState != null) {
			List<IVSDigest> digestStates = signatureState.getDigestStates();
			if (digestStates != null && !digestStates.isEmpty()) {
				DigestAlgAndValueType digestAlgAndValue = createDigestAlgAndValue(digestStates.iterator()
						.next());
				signatureIdentifier.setDigestAlgAndValue(digestAlgAndValue);
			}
		}
		// otherwise default
		signatureIdentifier.setHashOnly(false);
		signatureIdentifier.setDocHashOnly(false);
		return signatureIdentifier;
	}

	/**
	 * Returns null for a missing or undefined certificate state. The country comes only from an
	 * IVTCertificate target; a "CH" country, in any letter case, selects the CH variant, and every
	 * other value, null included, selects the general one.
	 */
	private SignatureQualityType createSignatureQuality() {
		IVSCertificate certificateState = getState().getCertificateState();
		if (certificateState == null || certificateState.isUndefined()) {
			return null;
		}
		String country = null;
		if (certificateState.getValidationTarget() instanceof IVTCertificate) {
			IVTCertificate vtCertificate = (IVTCertificate) certificateState.getValidationTarget();
			country = vtCertificate.getCountry();
		}
		if ("CH".equalsIgnoreCase(country)) {
			// explicitly build a Swiss report
			return createSignatureQualityCH();
		}
		// default (EU) report
		return createSignatureQualityGeneral();
	}

	/**
	 * Starts from the quality read from the certificate's policy notices. A REGES result is
	 * promoted by the QC types, esign taking precedence over eseal, and QES becomes QESIG. An
	 * elDIV marker adds ELDIVESIG, and an empty list falls back to QES for a valid qualification
	 * or ADES otherwise. Example: policies give REGES and the QC types are [eseal] on an elDIV
	 * certificate, which yields [REGESEAL, ELDIVESIG].
	 */
	private SignatureQualityType createSignatureQualityCH() {
		IQCInfo qcInfo = null;
		IVSQualification qualificationState = getState().getQualificationState();
		if (qualificationState != null && !qualificationState.isUndefined()) {
			qcInfo = qualificationState.getQcInfo();
		}
		// An empty list for missing QC info lets the contains checks below run without null
		// checks.
		List<QCType> qcTypes = qcInfo == null ? Collections.emptyList() : qcInfo.getQcTypes();
		SignatureQualityType signatureQualityType = VR12F.createSignatureQualityType();
		// we start with the lowest quality (that must exist)
		Optional<SignatureQuality> certificateQuality = getCertificateQualityFromPolicies(getState()
				.getCertificateState());

		// we include the base information of this signature
		if (certificateQuality.isPresent()) {
			SignatureQuality regQuality = certificateQuality.get();
			// if this signature is regulated certificate we promote to signature/seal
			if (regQuality == SignatureQuality.REGES) {
				if (qcTypes.contains(QCType.esign)) {
					regQuality = SignatureQuality.REGESIG;
				} else if (qcTypes.contains(QCType.eseal)) {
					regQuality = SignatureQuality.REGESEAL;
				}
			} else if (regQuality == SignatureQuality.QES) {
				regQuality = SignatureQuality.QESIG;
			}
			signatureQualityType.getSignatureQualityInformation().add(regQuality.getUri());
		}

		// we add elDIV if we find it. It is redundant to signature info and may
		// be even the only thing in place
		if (isElDIV(getState().getCertificateState())) {
			signatureQualityType.getSignatureQualityInformation().add(SignatureQuality.ELDIVESIG.getUri());
		}
		// ensure there's a quality information (if not add AdES)
		if (signatureQualityType.getSignatureQualityInformation().isEmpty()) {
			if (qualificationState != null && qualificationState.isValid()) {
				signatureQualityType.getSignatureQualityInformation().add(SignatureQuality.QES.getUri());
			} else {
				signatureQualityType.getSignatureQualityInformation().add(SignatureQuality.ADES.getUri());
			}
		}
		return signatureQualityType;
	}

	/**
	 * Returns null when the qualification state is missing or undefined. A valid qualification
	 * adds QESIG for esign and QESEAL for eseal, both when both types are present, or plain QES
	 * when neither is. A non-valid qualification ends up with ADES alone. Example: a valid state
	 * with types [esign, eseal] gives [QESIG, QESEAL].
	 */
	private SignatureQualityType createSignatureQualityGeneral() {
		IVSQualification qualificationState = getState().getQualificationState();
		if (qualificationState != null && !qualificationState.isUndefined()) {
			IQCInfo qcInfo = qualificationState.getQcInfo();
			List<QCType> qcTypes = qcInfo == null ? Collections.emptyList() : qcInfo.getQcTypes();
			SignatureQualityType signatureQualityType = VR12F.createSignatureQualityType();
			if (qualificationState.isValid()) {
				// we include the base information of this signature
				boolean defined = false;
				if (qcTypes.contains(QCType.esign)) {
					signatureQualityType.getSignatureQualityInformation().add(
							SignatureQuality.QESIG.getUri());
					defined = true;
				}
				if (qcTypes.contains(QCType.eseal)) {
					signatureQualityType.getSignatureQualityInformation().add(
							SignatureQuality.QESEAL.getUri());
					defined = true;
				}
				if (!defined) {
					signatureQualityType.getSignatureQualityInformation().add(SignatureQuality.QES.getUri());
				}
			}
			// TODO we may add supplementals from qscds
			// ensure there's a quality information (if not add AdES)
			if (signatureQualityType.getSignatureQualityInformation().isEmpty()) {
				signatureQualityType.getSignatureQualityInformation().add(SignatureQuality.ADES.getUri());
			}
			return signatureQualityType;
		}
		return null;
	}

	/**
	 * The standard process element carries the extended detail as its any content. The JAXBElement
	 * wraps the same detail object, so the fields set after attaching it still appear in the
	 * report.
	 */
	private SignatureValidationProcessType createSignatureValidationProcess() {
		SignatureValidationProcessType signatureValidationProcess = VR12F
				.createSignatureValidationProcessType();
		// extended data for signature validation process
		SignatureValidationProcessDetailType processDetail = EVR12F
				.createSignatureValidationProcessDetailType();
		JAXBElement<SignatureValidationProcessDetailType> processDetailElement = new JAXBElement<SignatureValidationProcessDetailType>(
				new QName(ETSIReportTools.NS_ExtendedValidationReport_1_2, "SignatureValidationProcessDetail"),
				SignatureValidationProcessDetailType.class, processDetail);
		signatureValidationProcess.setAny(processDetailElement);
		// add a status for the full signature validation
		processDetail.setAdESLevel(getAdESLevel());
		processDetail.setIntegrityValidation(createIntegrityValidation());
		processDetail.setCertificateValidation(createCertificateValidation());
		processDetail.setTimestampValidation(createTimestampValidation());
		processDetail.getTrustService().addAll(getTrustServices());
		return signatureValidationProcess;
	}

	/**
	 * The only status built with the configurable total flag. Its sub-indications come from all
	 * aspects, and the certificate chain and revocation information are attached as associated
	 * report data, each possibly null.
	 */
	private ValidationStatusType createSignatureValidationStatus() throws BuilderException {
		ValidationStatusType validationStatus = delegateBuild(new ValidationStatusBuilder(getContext(),
				getState(), isTotalStatus()));
		List<String> statusSubIndication = createStatusSubIndication();
		validationStatus.getSubIndication().addAll(statusSubIndication);
		// values with no correspondence in standard structure are moved to
		// extended data section
		ValidationReportDataType validationReportData = new ValidationReportDataType();
		validationReportData.setCertificateChain(createCertificateChain());
		validationReportData.setRevocationStatusInformation(createRevocationStatusInformation());
		validationStatus.getAssociatedValidationReportData().add(validationReportData);
		return validationStatus;
	}

	/**
	 * Fetches the certificate state again from the path using the X.509 certificate, so the
	 * validation object is keyed by the path's own state object. Without a path or a matching
	 * entry there is no signer information. The certificate content goes into the reference's
	 * extended any content.
	 */
	private SignerInformationType createSignerInformation() {
		if (getState().getCertificateState() == null) {
			return null;
		}
		IVSCertificate baseCertificateState = getState().getCertificateState();
		// ensure the certificate state is part of certificate path
		IVSCertificatePath certificatePathState = baseCertificateState.getCertificatePathState();
		// no certificate - can not add signerInformation
		if (certificatePathState == null) {
			return null;
		}
		IVSCertificate certificateState = certificatePathState.getCertificateState(baseCertificateState
				.getX509Certificate());
		// no certificate - can not add signerInformation
		if (certificateState == null) {
			return null;
		}
		ValidationObjectType voCertificate = getValidationObjectContext().getOrCreateValidationObject(
				certificateState, () -> {
					return delegateBuild(new VOCertificateBuilder(getContext(), certificateState));
				});
		SignerInformationType signerInformation = VR12F.createSignerInformationType();
		VOReferenceType signerReference = VR12F.createVOReferenceType();
		signerReference.getVOReference().add(voCertificate);
		CertificateContentType certificateContent = delegateBuild(new CertificateContentBuilder(getContext(),
				certificateState));
		JAXBElement<CertificateContentType> certificateContentElement = new JAXBElement<CertificateContentType>(
				new QName(ETSIReportTools.NS_ExtendedValidationReport_1_2, "CertificateContent"),
				CertificateContentType.class, certificateContent);
		signerReference.setAny(certificateContentElement);
		signerInformation.setSignerCertificate(signerReference);
		// set pseudonym?
		IVTCertificate certificate = (IVTCertificate) certificateState.getValidationTarget();
		// Pseudonym is set to true only for a non-empty pseudonym; otherwise it stays unset
		// instead of false.
		if (certificate != null) {
			// present and not empty string
			if (!StringTools.isEmpty(certificate.getPseudonym())) {
				signerInformation.setPseudonym(true);
			}
		}
		return signerInformation;
	}

	/**
	 * The digest comes from the first digest state, as in the signature identifier. With a signed
	 * document, its locator keys the validation object and supplies name and size. The same
	 * DocumentInfo is both the object's direct content and the reference's extended content.
	 */
	private SignersDocumentType createSignersDocument() {
		SignersDocumentType signersDocument = VR12F.createSignersDocumentType();
		IVSSignature signatureState = getState().getSignatureState();
		if (signatureState != null) {
			List<IVSDigest> digestStates = signatureState.getDigestStates();
			if (digestStates != null && !digestStates.isEmpty()) {
				DigestAlgAndValueType digestAlgAndValue = createDigestAlgAndValue(digestStates.iterator()
						.next());
				signersDocument.setDigestAlgAndValue(digestAlgAndValue);
			}
		}
		// if signedDocument provider is set we may add information about the
		// signed
		// document (name and size)
		if (getSignedDocumentProvider() != null) {
			ISignedDocument signedDocument = getSignedDocumentProvider().getSignedDocument();
			if (signedDocument != null) {
				ILocator locator = signedDocument.getDocument().getLocator();
				VOSignedDataBuilder voSignedDataBuilder = new VOSignedDataBuilder(getContext(),
						signedDocument.getDocument());
				// do not embedd the whole document (may be too large)
				voSignedDataBuilder.setIncludeBinary(false);
				ValidationObjectType vo = getValidationObjectContext().getOrCreateValidationObject(
						locator, () -> {
							return delegateBuild(voSignedDataBuilder);
						});
				DocumentInfoType documentInfo = EVR12F.createDocumentInfoType();
				documentInfo.setName(locator.getName());
				// Reading the length may fail; the size is then written as -1 and the report is
				// still produced.
				try {
					documentInfo.setSize(BigInteger.valueOf(locator.getLength()));
				} catch (IOException e) {
					Log.warn(e.getMessage(), e);
					documentInfo.setSize(BigInteger.valueOf(-1l));
				}
				vo.getValidationObject().setDirect(documentInfo);
				VOReferenceType voReference = VR12F.createVOReferenceType();
				voReference.getVOReference().add(vo);
				voReference.setAny(new JAXBElement<DocumentInfoType>(new QName(
						ETSIReportTools.NS_ExtendedValidationReport_1_2, "DocumentInfo"), DocumentInfoType.class,
						documentInfo));
				signersDocument.setSignersDocumentRef(voReference);
			}
		}
		return signersDocument;
	}

	/**
	 * The invalid and unknown checks are independent, not else-if, so both sets of helpers run if
	 * the state answers true to both.
	 */
	protected List<String> createStatusSubIndication() throws BuilderException {
		Set<String> result = new LinkedHashSet<>();
		if (getState().isInvalid()) {
			createStatusSubIndicationFailed(result);
		}
		if (getState().isUnknown()) {
			createStatusSubIndicationIndeterminate(result);
		}
		return new ArrayList<>(result);
	}

	/**
	 * The call order fixes the sub-indication order in the report: integrity, then modification,
	 * then certificate.
	 */
	protected void createStatusSubIndicationFailed(Set<String> result) throws BuilderException {
		createIntegrityStatusSubIndicationFailed(result);
		createModificationStatusSubIndicationFailed(result);
		createCertificateStatusSubIndicationFailed(result);
	}

	/**
	 * Same order as the failed case, with crypto constraints checked last.
	 */
	protected void createStatusSubIndicationIndeterminate(Set<String> result) throws BuilderException {
		createIntegrityStatusSubIndicationIndeterminate(result);
		createModificationStatusSubIndicationIndeterminate(result);
		createCertificateStatusSubIndicationIndeterminate(result);
		createCryptoStatusSubIndicationIndeterminate(result);
	}

	/**
	 * The timestamp state list is dereferenced directly, so it must not be null; an empty list
	 * gives no timestamp element. Only the first timestamp's status is reported, even when several
	 * exist.
	 */
	private TimestampValidationType createTimestampValidation() {
		TimestampValidationType result = EVR12F.createTimestampValidationType();
		List<IVSTimestamp> timestampStates = getState().getTimestampStates();
		if (timestampStates.isEmpty()) {
			return null;
		}
		// we add information on the first timestamp present
		IVSTimestamp timestampState = timestampStates.get(0);
		ValidationStatusType validationStatus = delegateBuild(new ValidationStatusBuilder(getContext(),
				timestampState, false));
		result.setValidationStatus(validationStatus);
		return result;
	}

	/**
	 * Only the territories are taken from the trust service; the other mandatory fields are
	 * written with fixed values so the elements are present.
	 */
	private TrustServiceType createTrustServiceInfo(ITrustService trustService) {
		TrustServiceType trustServiceInfo = EVR12F.createTrustServiceType();
		// mandatory information defaulted
		trustServiceInfo.setServiceTypeIdentifier("");
		trustServiceInfo.setServiceName("");
		trustServiceInfo.setServiceProviderName("");
		TSLInformationType tslInfo = EVR12F.createTSLInformationType();
		tslInfo.setSchemeName("");
		tslInfo.getSchemeTerritory().addAll(trustService.getTerritories());
		trustServiceInfo.setTSLInformation(tslInfo);
		return trustServiceInfo;
	}

	/**
	 * The validation time is the current time from DateEnvironment. The best signature time is the
	 * entry's creation date, or that same current time when none is known, and its proof type is
	 * VALIDATION in both cases.
	 */
	private ValidationTimeInfoType createValidationTimeInfo() {
		ValidationTimeInfoType validationTimeInfo = VR12F.createValidationTimeInfoType();
		// time when this report was created
		Date now = DateEnvironment.get().now();
		validationTimeInfo.setValidationTime(toXMLGregorianCalender(now));
		// time when signature has been created
		Date bestDate = getState().getCreationDate();
		if (bestDate == null) {
			bestDate = now;
		}
		POEType poeTime = VR12F.createPOEType();
		poeTime.setPOETime(toXMLGregorianCalender(bestDate));
		poeTime.setTypeOfProof(TypeOfProof.VALIDATION.getUri());
		validationTimeInfo.setBestSignatureTime(poeTime);
		return validationTimeInfo;
	}

	/**
	 * No valid timestamp gives B_B, a valid timestamp gives B_T, and a valid timestamp plus a
	 * valid LTV aspect gives B_LT. The LTV aspect is not consulted without a valid timestamp.
	 */
	private String getAdESLevel() {
		boolean hasValidTimestamp = getState().getTimestampStates().stream().filter(s -> s.isValid())
				.findAny().isPresent();
		if (hasValidTimestamp) {
			IValidationAspect ltvAspect = getState().getAspect(IVSAdESLTV.class.getName());
			if (ltvAspect != null && ltvAspect.getState().isValid()) {
				return AdESLevel.B_LT.getName();
			}
			return AdESLevel.B_T.getName();
		}
		return AdESLevel.B_B.getName();
	}

	/**
	 * Tests the policy notice texts in a fixed priority (qualified, regulated seal, regulated
	 * signature, regulated certificate) and returns the first category any text matches.
	 * Pattern.matches must match the whole text, which is why each pattern is wrapped in ".*".
	 * Example: a notice "Qualified certificate for signatures" returns QES at once, even if
	 * another notice mentions a regulated certificate. An IOException is logged and yields an
	 * empty result.
	 */
	private Optional<SignatureQuality> getCertificateQualityFromPolicies(IVSCertificate certificateState) {
		if (certificateState == null) {
			return Optional.empty();
		}
		IX509Certificate certificate = certificateState.getX509Certificate();
		try {
			List<String> policyNoticeTexts = CertificateTools.getPolicyNoticeTexts(certificate);
			if (policyNoticeTexts
					.stream()
					.filter(text -> Pattern
							.matches(
									"(?i).*qualified.*certificate.*|.*qualifiziertes"
											+ " zertifikat.*", text)).findAny().isPresent()) {
				// we have the highest severity. I will not look further on
				// more specific information
				return Optional.of(SignatureQuality.QES);
			}
			if (policyNoticeTexts
					.stream()
					.filter(text -> Pattern.matches("(?i).*geregelt.*siegel.*",
							text)).findAny().isPresent()) {
				// do not examine further
				return Optional.of(SignatureQuality.REGESEAL);
			}
			if (policyNoticeTexts
					.stream()
					.filter(text -> Pattern.matches("(?i).*geregelt.*signatur.*",
							text)).findAny().isPresent()) {
				// do not examine further
				return Optional.of(SignatureQuality.REGESIG);
			}
			if (policyNoticeTexts
					.stream()
					.filter(text -> Pattern.matches(
							"(?i).*regulated certificate.*|.*geregelt.*zertifikat.*", text))
					.findAny().isPresent()) {
				// we have found at least a REGES, but may have an even higher
				// level (hopefully)
				return Optional.of(SignatureQuality.REGES);
			}
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		}
		return Optional.empty();
	}

	/**
	 * Returns the list exactly as set, null if never set.
	 */
	public List<IVSTimestampEntry> getDocumentTimestampStates() {
		return documentTimestampStates;
	}

	private ISignatureEntry getSignatureEntry() {
		return getState().getEntry();
	}

	public ISignedDocumentProvider getSignedDocumentProvider() {
		return signedDocumentProvider;
	}

	private IVSSignatureEntry getState() {
		return state;
	}

	/**
	 * Starts from the signer certificate, replaced by its stored copy in the trusted provider when
	 * one is found. The issuers found for it are appended, nulls dropped, each certificate mapped
	 * to its trust service, and repeats removed by distinct() before conversion. A missing
	 * certificate state, target or implementation gives an empty list.
	 */
	private List<TrustServiceType> getTrustServices() {
		if (getState().getCertificateState() == null
				|| getState().getCertificateState().getValidationTarget() == null) {
			return Collections.emptyList();
		}
		IX509Certificate signerCertificate = (IX509Certificate) getState().getCertificateState()
				.getValidationTarget().getImpl();
		if (signerCertificate == null) {
			return Collections.emptyList();
		}
		// take the one from trusted keystore
		IX509Certificate storedSignerCertificate = StandardCertificateProviderTools.lookupStoredCertificate(
				TrustedCertificateProvider.get(), signerCertificate);
		signerCertificate = storedSignerCertificate == null ? signerCertificate : storedSignerCertificate;
		Stream<IX509Certificate> issuerCertificates = lookupIssuers(signerCertificate);
		return Stream.concat(Stream.of(signerCertificate), issuerCertificates).filter(Predicates.isNotNull())
				.map(TrustServiceTools::getTrustService).filter(Predicates.isNotNull()).distinct()
				.map(this::createTrustServiceInfo).toList();
	}

	/**
	 * Only a valid certificate state can be elDIV. The policy notice pattern is checked on the
	 * X.509 certificate, and certificate or I/O errors are logged and treated as false.
	 */
	private boolean isElDIV(IVSCertificate certificateState) {
		if (certificateState == null) {
			return false;
		}
		if (!certificateState.isValid()) {
			return false;
		}
		IX509Certificate certificate = certificateState.getX509Certificate();
		try {
			if (!CertificateTools.hasPolicyNotice(certificate, "(?i).*eldi-v.*|.*eldiv.*")) {
				return false;
			}
			return true;
		} catch (CertificateException | IOException e) {
			Log.warn(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Read by createSignatureValidationStatus; defaults to true.
	 */
	public boolean isTotalStatus() {
		return totalStatus;
	}

	/**
	 * Runs one provider lookup for each non-null issuer selector, then streams the resulting
	 * iterators one after another in selector order. A certificate returned by more than one
	 * selector appears more than once in the stream.
	 */
	protected Stream<IX509Certificate> lookupIssuers(IX509Certificate signerCertificate) {
		IX509CertificateFilter[] issuerSelectors = CertificateTools
				.createIssuerSelectors(signerCertificate);
		Collection<Iterator<IX509Certificate>> result = new ArrayList<>();
		for (IX509CertificateFilter issuerSelector : issuerSelectors) {
			if (issuerSelector != null) {
				Iterator<IX509Certificate> iIssuerCertificates = CertificateProvider.get()
						.lookupCertificates(issuerSelector);
				result.add(iIssuerCertificates);
			}
		}
		return StreamingTools.asStream(new NestedIterator<IX509Certificate>(result.iterator()));
	}

	/**
	 * No arguments give null, and a single argument is returned as the same object. Otherwise the
	 * first main indication is taken, and each later one is combined with it through
	 * StatusMainIndication.getWorse. Sub-indications and associated data are appended in argument
	 * order without removing duplicates. Example: sub-indications [HASH_FAILURE] and
	 * [INVALID_MODIFICATIONS] merge into [HASH_FAILURE, INVALID_MODIFICATIONS].
	 */
	protected ValidationStatusType merge(ValidationStatusType... statusTypes) {
		if (statusTypes.length == 0) {
			return null;
		}
		if (statusTypes.length == 1) {
			return statusTypes[0];
		}
		ValidationStatusType validationStatus = VR12F.createValidationStatusType();
		for (ValidationStatusType current : statusTypes) {
			if (validationStatus.getMainIndication() == null) {
				validationStatus.setMainIndication(current.getMainIndication());
			} else {
				validationStatus.setMainIndication(StatusMainIndication.getWorse(
						StatusMainIndication.ofUri(validationStatus.getMainIndication()).get(),
						StatusMainIndication.ofUri(current.getMainIndication()).get()).getUri());
			}
			validationStatus.getSubIndication().addAll(current.getSubIndication());
			validationStatus.getAssociatedValidationReportData().addAll(
					current.getAssociatedValidationReportData());
		}
		return validationStatus;
	}

	/**
	 * Must be called before build(); the list is only read when the attributes are created.
	 */
	public void setDocumentTimestampStates(List<IVSTimestampEntry> documentTimestampStates) {
		this.documentTimestampStates = documentTimestampStates;
	}

	/**
	 * Must be called before build() for the signer's document reference to be written.
	 */
	public void setSignedDocumentProvider(ISignedDocumentProvider signedDocumentProvider) {
		this.signedDocumentProvider = signedDocumentProvider;
	}

	/**
	 * Must be called before build(); it affects only the top-level signature status.
	 */
	public void setTotalStatus(boolean totalStatus) {
		this.totalStatus = totalStatus;
	}

}
