package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.ExtensionProfileSet;
import de.obvara.security.app.validation.commonpki.qes.IExtensionProfileSet;
import de.obvara.security.app.validation.commonpki.qes.QESCertificateReviewer;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.QCInfo;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.security.standard.validation.VSDefault;
import de.obvara.security.standard.validation.VSQualificationCertificate;
import de.obvara.security.standard.validation.ValidationAspect;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.CryptoDates;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * A certificate reviewer / verifier which checks EE and issuer certificates
 * against SigG and SigV.
 * <p>
 * Issuer certificates are validated for QC compliance and revocation data.
 * <p>
 * EE certs are validated against additional SigG requirements.
 * <p>
 * The validation state will be maintained in the
 * {@link VSQualificationCertificate} ValidationState.
 */
public class QESSigGCertificateReviewer extends QESCertificateReviewer {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Object identifier of the X.509 KeyUsage extension.
	 */
	private static final String KEY_USAGE = "2.5.29.15"; //$NON-NLS-1$

	/**
	 * Date the requirement for ETSI QC compliance became valid.
	 */
	public final static Date DATE_ETSIQC_REQUIRED = new GregorianCalendar(2005, Calendar.JULY,
			1).getTime();

	/**
	 * Create a new (SigG) quality certificate reviewer.
	 */
	public QESSigGCertificateReviewer() {
		super();
	}

	/**
	 * Create a new (SigG) quality certificate reviewer with the given
	 * severity.
	 * 
	 * @param maxSeverity
	 *            The severity of failures to report in the validation state.
	 * @see QualificationSeverity
	 */
	public QESSigGCertificateReviewer(int maxSeverity) {
		super(maxSeverity);
	}

	/**
	 * For end-entity certificates, QC compliance and revocation data are checked before the
	 * inherited basic processing runs, and only when process is true.
	 */
	@Override
	protected void eeBasicProcess(IVSCertificate certificateState,
			IValidationParameters params, VSQualificationCertificate qcState,
			boolean process) {
		if (process) {
			IX509Certificate certificate = certificateState.getX509Certificate();
			validateQCCompliance(certificate, params, qcState);
			validateRevocationData(certificateState, params, qcState);
		}
		super.eeBasicProcess(certificateState, params, qcState, process);
	}

	@Override
	protected IExtensionProfileSet eeCreateExtensionProfileSet(
			IX509Certificate certificate, IValidationParameters params) {
		// Only public key certificates get the SigG extension profile for the requested key
		// purpose; attribute certificates fall back to the default profile.
		if (certificate instanceof IX509PublicKeyCertificate) {
			return ExtensionProfileSet
					.createCommonPKISigGPublicKeyCertificate(params
							.getKeyPurpose());
		} else {
			return ExtensionProfileSet.createDefault();
		}
	}

	@Override
	protected void eeValidateAttributeCertificate(
			IX509AttributeCertificate certificate, IValidationParameters params,
			VSQualificationCertificate state) {
		super.eeValidateAttributeCertificate(certificate, params, state);

		// fill in the QCInfo
		fillQCInfo(certificate, state);
		validateValidityPeriod(certificate, state);
	}

	@Override
	protected void eeValidateSign(IX509PublicKeyCertificate certificate,
			IValidationParameters params, VSQualificationCertificate state) {
		super.eeValidateSign(certificate, params, state);

		// fill in the QCInfo
		fillQCInfo(certificate, state);
		validateValidityPeriod(certificate, state);
		// Key Usage must be "Non-Repudiation"
		validateKeyUsage(certificate, true, state);
	}

	@Override
	protected void eeValidateTimestamp(IX509PublicKeyCertificate certificate,
			IValidationParameters params, VSQualificationCertificate state) {
		super.eeValidateTimestamp(certificate, params, state);

		// fill in the QCInfo
		fillQCInfo(certificate, state);
		validateValidityPeriod(certificate, state);
		// Key Usage if available must be "Non-Repudiation"
		validateKeyUsage(certificate, false, state);
	}

	/**
	 * Fill the {@link QCInfo} state of <code>certificate</code> with SigG
	 * relevant data.
	 * <p>
	 * This method MUST be called from <b>all</b> specific
	 * <code>eevalidate___</code> methods of this class in order to fill the
	 * {@link QCInfo}.
	 * 
	 * @param certificate
	 *            The {@link IX509Certificate} to fill the state for
	 * @param state
	 *            The {@link VSQualificationCertificate} to fill the state into.
	 * @see QCInfo
	 */
	protected void fillQCInfo(IX509Certificate certificate,
			VSQualificationCertificate state) {
		// The cast assumes the state always carries a QCInfo instance. Because the state is
		// shared, values found on several certificates are compared with one another.
		QCInfo qcInfo = (QCInfo) state.getQcInfo();
		Date date = getDateOfCertGen(certificate, state);
		qcInfo.setGenerationDate(date);

		ASN1Primitive derLiabilityLimitationFlag;
		// get the "LiabilityLimitationFlag"
		try {
			derLiabilityLimitationFlag = CertificateTools.getExtensionValue(
					certificate, "0.2.262.1.10.12.0"); //$NON-NLS-1$
			ASN1Boolean liabilityLimitationFlag = ASN1Boolean
					.getInstance(derLiabilityLimitationFlag);
			// getInstance returns null when the extension is absent, so a missing flag leaves the
			// previous value unchanged.
			if (liabilityLimitationFlag != null) {
				qcInfo.setLiabilityLimited(liabilityLimitationFlag.isTrue());
			}
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"0.2.262.1.10.12.0")); //$NON-NLS-1$
		}

		ASN1Primitive derICCSN;
		// get the ICC Serial number
		try {
			derICCSN = CertificateTools.getExtensionValue(certificate,
					"1.3.36.8.3.6"); //$NON-NLS-1$
			ASN1OctetString iccsn = ASN1OctetString.getInstance(derICCSN);
			if (iccsn != null) {
				qcInfo.setICCSN(iccsn.getOctets());
			}
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"1.3.36.8.3.6")); //$NON-NLS-1$
		}

		ASN1Encodable monetaryLimit;
		// get the Monetary Limit currency and value
		try {
			monetaryLimit = CertificateTools.getExtensionValue(certificate,
					"1.3.36.8.3.4"); //$NON-NLS-1$
			// A missing monetary limit ends the method early. It stays last so the generation
			// date, liability flag and ICCSN are always filled first.
			if (monetaryLimit == null) {
				return;
			}
			ASN1Sequence seq = DERSequence.getInstance(monetaryLimit);
			ASN1PrintableString currencyCode = ASN1PrintableString
					.getInstance(seq.getObjectAt(0));
			ASN1Integer amount = ASN1Integer.getInstance(seq.getObjectAt(1));
			ASN1Integer exponent = ASN1Integer.getInstance(seq.getObjectAt(2));
			String currency = currencyCode.getString();
			// limit = amount * 10^exponent, truncated to int; for example, amount 5 with exponent
			// 3 gives 5000. A negative exponent yields a fraction that truncation can reduce to 0,
			// and very large results are clamped to Integer.MAX_VALUE.
			int limit = (int) (amount.getValue().intValue() * Math.pow(10d,
					exponent.getValue().intValue()));
			// validate (all) monetary limits are equal
			if (qcInfo.getLimitCurrency() == null) {
				qcInfo.setLimitCurrency(currency);
			} else if (!qcInfo.getLimitCurrency().equals(currency)) {
				state
						.invalidate(Msg
								.getString("QESSigGCertificateReviewer.InconsistentMonetaryLimit")); //$NON-NLS-1$
			}
			// -1 marks a limit that has not been set yet; after that, every certificate has to
			// carry the same value.
			if (qcInfo.getLimitValue() == -1d) {
				qcInfo.setLimitValue(limit);
			} else if (qcInfo.getLimitValue() != limit) {
				state
						.invalidate(Msg
								.getString("QESSigGCertificateReviewer.InconsistentMonetaryLimit")); //$NON-NLS-1$
			}
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"1.3.36.8.3.4")); //$NON-NLS-1$
		}
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_SigG;
	}

	@Override
	protected void issuerBasicProcess(IVSCertificate certificateState,
			IValidationParameters params, VSQualificationCertificate qcState,
			boolean process) {
		// Issuer certificates only get the QC compliance and revocation checks; unlike the
		// end-entity path, the superclass method is not called.
		if (process) {
			IX509Certificate certificate = certificateState.getX509Certificate();
			validateQCCompliance(certificate, params, qcState);
			validateRevocationData(certificateState, params, qcState);
		}
	}

	@Override
	protected IExtensionProfileSet issuerCreateExtensionProfileSet(
			IX509Certificate certificate, IValidationParameters params) {
		return ExtensionProfileSet.createCommonPKISigGPublicKeyCertificate(params
				.getKeyPurpose());
	}

	/**
	 * Validate the KeyUsage (if present) of <code>certificate</code> to be
	 * compliant to SigG.
	 * <ul>
	 * <li>If the key usage is missing and <code>requireKeyUsage</code> is
	 * <code>true</code> (all calls excepting timestamp verification),
	 * <code>state</code> is invalidated.</li>
	 * <li>The 'nr' (non repudiation) bit must be set.</li>
	 * <li>No bits other than 'nr' and 'digitalSignature' may be set.</li>
	 * </ul>
	 * 
	 * @param certificate
	 * @param requireKeyUsage
	 * @param state
	 */
	protected void validateKeyUsage(IX509PublicKeyCertificate certificate,
			boolean requireKeyUsage, VSQualificationCertificate state) {
		ASN1Primitive derKeyUsage = null;
		try {
			// An extension that cannot be read ends the check at once, so no key usage bit tests
			// run on incomplete data.
			derKeyUsage = CertificateTools.getExtensionValue(certificate,
					KEY_USAGE);
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					KEY_USAGE));
			return;
		}
		// A missing KeyUsage only fails when it is required, which is the signing path; the
		// timestamp path passes false.
		if (derKeyUsage == null) {
			if (requireKeyUsage) {
				state.invalidate(CommonValidationMessages
						.ERROR_MISSING_EXTENSION(KEY_USAGE));
			}
			return;
		}
		DERBitString keyUsage = DERBitString.convert(ASN1BitString
				.getInstance(derKeyUsage));

		// nonrepudiation needs to be set
		if ((keyUsage.intValue() & KeyUsage.nonRepudiation) == 0) {
			state.invalidate(Msg
					.getString("QESSigGCertificateReviewer.InvalidKeyUsage")); //$NON-NLS-1$
		}
		// only nonrepudiation and digital signature may be set
		if ((keyUsage.intValue() | KeyUsage.nonRepudiation
				| KeyUsage.digitalSignature) != (KeyUsage.nonRepudiation | KeyUsage.digitalSignature)) {
			state.invalidate(Msg
					.getString("QESSigGCertificateReviewer.InvalidKeyUsage")); //$NON-NLS-1$
		}
	}

	/**
	 * Add results of <code>request</code> to the state of <code>state</code>.
	 * <p>
	 * Invalid requests are ignored. A positive statement is OK; otherwise an
	 * error is reported
	 * <ul>
	 * <li>if a positive statement is not provided and the response was
	 * produced before the end of SigG
	 * (<code>{@link IOCSPResponse#getProducedAt()} &lt; {@link CryptoDates#END_OF_SIGG}</code>)
	 * </li>
	 * <li>if archive cutoff (<code>{@link IVSOCSPRequest#getArchiveCutoff()}
	 * </code>) is after the end of <code>certificate</code>'s validity
	 * (<code>{@link IX509Certificate#getNotAfter()}</code>).</li>
	 * </ul>
	 * 
	 * @param certificate
	 *            The certificate checked.
	 * @param request
	 *            The request to validate.
	 * @param state
	 *            The {@link VSQualificationCertificate} state receiving the
	 *            aggregated results of this OCSPRequest.
	 */
	protected void validateOCSPRequest(IX509Certificate certificate,
			IVSOCSPRequest request, VSQualificationCertificate state) {
		// only care for valid requests
		if (!request.isValid()) {
			return;
		}

		// temporary aspect
		VSDefault ocspAspect = new VSDefault();
		// The temporary aspect uses the reviewer's severity, so its errors are weighted the same
		// way as the other qualification results.
		ocspAspect.setSeverity(getSeverity());

		if (request.hasPositiveStatement()) {
			// provided a positive statement
			ocspAspect.increaseState(IValidationState.STATE_VALID);
		} else {
			IOCSPResponse response = request.getResponse();
			// A missing positive statement is only an error for responses produced before
			// END_OF_SIGG. The archive cutoff check below runs whenever there is no positive
			// statement.
			if (response.getProducedAt().before(CryptoDates.END_OF_SIGG)) {
				// no positive statement in OCSP request and answer
				// is before end of sigg
				// == the query service may miss a positive statement
				ocspAspect
						.addMessage(ValidationMessage
								.createError(Msg
										.getString("QESSigGOCSPService.NoPositiveStatement"))); //$NON-NLS-1$
				ocspAspect.increaseState(IValidationState.STATE_UNKNOWN);
			}
			Date certExpiryDate = certificate.getNotAfter();
			Date cutoff = request.getArchiveCutoff();
			// an archive cutoff after the certificate expiry makes the
			// information unreliable
			if (cutoff.after(certExpiryDate)) {
				// Information is not reliable,
				ocspAspect
						.addMessage(ValidationMessage
								.createError(Msg
										.getString("QESSigGOCSPService.NoReliableInformation"))); //$NON-NLS-1$
				ocspAspect.increaseState(IValidationState.STATE_UNKNOWN);
			}
		}
		((CommonValidationState) request).addAspect(ValidationAspect.with(
				"SigG", ocspAspect)); //$NON-NLS-1$
		state.increaseState(ocspAspect);
	}

	/**
	 * Validate the QC compliance of the certificate.
	 * <ul>
	 * <li>Not checked for timestamping certificates.</li>
	 * <li>If the certificate was generated on or after
	 * {@link #DATE_ETSIQC_REQUIRED} and the ETSI QC compliance statement is
	 * missing, the state is invalidated.</li>
	 * <li>If the certificate has an accredited policy, an info message is
	 * added to the state.</li>
	 * </ul>
	 * 
	 * @param certificate
	 *            The certificate to validate
	 * @param state
	 *            The validationstate to add the conformity to
	 */
	protected void validateQCCompliance(IX509Certificate certificate,
			IValidationParameters params, VSQualificationCertificate state) {
		// Timestamping certificates skip both the ETSI QC statement check and the accreditation
		// info.
		if (params.getKeyPurpose() == EnumKeyPurpose.TIMESTAMPING) {
			return;
		}
		Date dateIssued = getDateOfCertGen(certificate, state);
		// When no generation date can be found, notBefore is used as the issuance date.
		if (dateIssued == null) {
			dateIssued = certificate.getNotBefore();
		}
		// if date issuance is before 1.7.2005, then we need not check
		if (!dateIssued.before(DATE_ETSIQC_REQUIRED)) {
			try {
				if (!QCTools.hasETSIQCComplianceStatement(certificate)) {
					String errorMsg = Msg
							.getString("QESSigGCertificateReviewer.WarningNotQCCompliant"); //$NON-NLS-1$
					state.invalidate(ValidationMessage.createError(errorMsg));
				}
			} catch (IOException e) {
				state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
						"1.3.6.1.5.5.7.1.3")); //$NON-NLS-1$
			}
		}
		// The accreditation check runs whatever the issuance date, and it only adds an info
		// message; it never makes the state more valid.
		try {
			if (QCTools.hasISISMTTAccreditedAccreditedPolicy(certificate)) {
				state
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString("QESSigGCertificateReviewer.InfoAccredited"))); //$NON-NLS-1$
			}
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"2.5.29.32")); //$NON-NLS-1$
		}
	}

	/**
	 * Validate the (timebound and signed) revocation information.
	 * 
	 * @param certificateState
	 *            The state of the certificate
	 * @param params
	 *            The validation parameters
	 * @param state
	 *            The {@link VSQualificationCertificate} state receiving the
	 *            aggregated results of the successful OCSPRequest.
	 * @see #validateOCSPRequest(IX509Certificate, IVSOCSPRequest,
	 *      VSQualificationCertificate)
	 */
	protected void validateRevocationData(IVSCertificate certificateState,
			IValidationParameters params, VSQualificationCertificate state) {
		IVSOCSP ocspState = certificateState.getOCSPState();
		// Only the successful OCSP request is evaluated. Without OCSP state or a successful
		// request, revocation adds nothing to the qualification state.
		IVSOCSPRequest requestState = (ocspState == null ? null
				: (IVSOCSPRequest) ocspState.getSuccessfulRequestState());
		if (requestState != null) {
			validateOCSPRequest(certificateState.getX509Certificate(),
					requestState, state);
		}
	}

	/**
	 * Validate whether the validity of certificate is too long (more than 10
	 * years) and invalidate the state accordingly.
	 * <p>
	 * If {@link IX509Certificate#getNotBefore()} or
	 * {@link IX509Certificate#getNotAfter()} are <code>null</code>, the
	 * state will be invalidated.
	 * <p>
	 * If the validity of certificate <code>certificate</code> exceeds 10
	 * years, the state will be invalidated.
	 * 
	 * @param certificate
	 *            The certificate to validate
	 * @param state
	 *            The validation state of the certificate.
	 */
	protected void validateValidityPeriod(IX509Certificate certificate,
			VSQualificationCertificate state) {
		Date notBefore = certificate.getNotBefore();
		Date notAfter = certificate.getNotAfter();
		if (notBefore == null || notAfter == null) {
			String errorMsg = Msg
					.getString("QESSigGCertificateReviewer.ValidityPeriodUndefined"); //$NON-NLS-1$
			state.invalidate(errorMsg);
		} else {
			// Both calendars use the default time zone and locale.
			Calendar calNB = Calendar.getInstance();
			calNB.setTime(notBefore);
			Calendar calNA = Calendar.getInstance();
			calNA.setTime(notAfter);
			// Adding 10 years to notBefore and comparing strictly with before means a period of
			// exactly 10 years passes. For example, notBefore 2001-03-01 with notAfter 2011-03-01
			// is accepted, while a notAfter one millisecond later is rejected.
			calNB.add(Calendar.YEAR, 10);
			if (calNB.before(calNA)) {
				state
						.invalidate(Msg
								.getString("QESSigGCertificateReviewer.ValidityPeriodTooLong")); //$NON-NLS-1$
			}
		}
	}
}
