/*
 * Grades a signature entry against the QES SigG crypto rules, after the parent reviewer has done
 * its own checks. validate takes the entry's reference date, or the current time if there is none,
 * and then runs three checks in order: digest algorithms, the RSA encoding scheme, and the
 * signer's key size. Most checks compare two dates against an expiration date from CryptoDates. If
 * the signing date is past it, the shared VSQualification is invalidated and an up-to-date flag is
 * cleared. If only the current time is past it, a warning about reduced authenticity is added.
 * Every finding collects in the one qState passed down.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncodingAlgorithm;
import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESSignatureEntryReviewer;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.CryptoDates;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.date.DateTools;
import de.obvara.tools.message.IMessageBundle;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Iterator;

public class QESSigGSignatureEntryReviewer extends QESSignatureEntryReviewer {

	/**
	 * Message bundle that supplies all the localized texts; getString fills the extra arguments
	 * into the message.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Renders expiration dates in the messages as localized medium-style dates without a time.
	 */
	private static final DateTimeFormatter FORMATTER = DateTimeFormatter
			.ofLocalizedDate(FormatStyle.MEDIUM);

	/**
	 * Create a new reviewer with default quality.
	 * 
	 */
	public QESSigGSignatureEntryReviewer() {
		super();
	}

	/**
	 * Create a new reviewer with the given qualifiedness.
	 * 
	 * @param qualifiedness
	 *            the qualifiedness from {@link QualificationSeverity}
	 */
	public QESSigGSignatureEntryReviewer(int qualifiedness) {
		super(qualifiedness);
	}

	/**
	 * Acts only when the digest name exactly equals expirationAlgorithm, so calling it once per
	 * known algorithm checks each name against its own date. Date.after is strict, so a signature
	 * made exactly at the expiration instant still passes.
	 */
	protected void checkDigestAlgorithmQuality(Date sigDate,
			String digestAlgorithm, String expirationAlgorithm,
			Date expirationDate, VSQualification qState) {
		if (expirationAlgorithm.equals(digestAlgorithm)) {

			// Signed after expiry: the signature itself no longer counts, so the qualification is
			// invalidated.
			if (sigDate.after(expirationDate)) {

				String formattedDate = FORMATTER.format(DateTools
						.toLocalDate(expirationDate));

				qState
						.invalidate(Msg
								.getString(
										"QESSigGSignatureEntryReviewer.signature.SigDigestAlgorithmExpired",
										digestAlgorithm, formattedDate)); //$NON-NLS-1$
				qState.setDigestAlgorithmUpToDate(false);

			} else {
				// Signed in time but the algorithm has expired since then: the result stays valid
				// and only a warning is added.
				if (DateEnvironment.get().now().after(expirationDate)) {

					String formattedDate = FORMATTER.format(DateTools
							.toLocalDate(expirationDate));

					String message = Msg
							.getString(
									"QESSigGSignatureEntryReviewer.signature.SigDigestAlgorithmExpired",
									digestAlgorithm, formattedDate); //$NON-NLS-1$
					message += " " //$NON-NLS-1$
							+ Msg
									.getString(
											"QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"); //$NON-NLS-1$
					qState.addMessage(ValidationMessage.createWarning(message));
				}
			}
		}
	}

	/**
	 * Checks every digest of the signature against both date rules; at most one of the two names
	 * can match a given digest. An entry without a signature state gets no digest check.
	 */
	protected void checkDigestAlgorithmQuality(IVSSignatureEntry state,
			VSQualification qState, Date sigDate) {
		// prüfe Digestalgorithmus
		IVSSignature sigState = state.getSignatureState();
		if (sigState != null) {
			// The raw iterator needs the cast below; each element is expected to be an IVSDigest.
			for (Iterator it = sigState.getDigestStates().iterator(); it
					.hasNext();) {
				IVSDigest digestState = (IVSDigest) it.next();

				String digestAlgorithm = digestState.getAlgorithmSpec()
						.getAlgorithm().getCanonicalName();

				checkDigestAlgorithmQuality(sigDate, digestAlgorithm,
						DigestAlgorithm.ALG_SHA1.getCanonicalName(),
						CryptoDates.EXPIRATIONDATE_SIG_DIGEST_SHA1, qState);
				// The literal must match the canonical-name form returned by getCanonicalName for
				// the comparison to succeed.
				checkDigestAlgorithmQuality(sigDate, digestAlgorithm,
						"RIPEMD160", CryptoDates.EXPIRATIONDATE_SIG_DIGEST_RIPEMD160, //$NON-NLS-1$
						qState);
			}
		}
	}

	/**
	 * A negative size means the key could not be read, which is an error whatever the dates are.
	 * Otherwise the expiration date is looked up per bit size and the same two-step check is
	 * applied.
	 */
	protected void checkECDSAKeySize(Date sigDate, int keyBitSize,
			VSQualification qState) {
		if (keyBitSize < 0) {
			String msg = Msg
					.getString("QESSigGSignatureEntryReviewer.ErrorReadingKeysize"); //$NON-NLS-1$
			qState.invalidate(ValidationMessage.createError(msg));
			qState.setSignatureAlgorithmUpToDate(false);
		} else {
		Date expirationDate = CryptoDates
				.getExpirationDateForECDSAKeySize(keyBitSize);
			
			if (sigDate.after(expirationDate)) {

				String message = Msg
						.getString(
								"QESSigGSignatureEntryReviewer.signature.ECDSAKeySizeExpired",
								String.valueOf(keyBitSize), FORMATTER
										.format(DateTools
												.toLocalDate(expirationDate))); //$NON-NLS-1$
				qState.invalidate(message);
				qState.setSignatureAlgorithmUpToDate(false);

			} else {
				if (DateEnvironment.get().now().after(expirationDate)) {

					String message = Msg
							.getString(
									"QESSigGSignatureEntryReviewer.signature.ECDSAKeySizeExpired",
									String.valueOf(keyBitSize), FORMATTER
											.format(DateTools
													.toLocalDate(expirationDate))); //$NON-NLS-1$
					message += " " //$NON-NLS-1$
							+ Msg
									.getString(
											"QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"); //$NON-NLS-1$
					qState.addMessage(ValidationMessage.createWarning(message));
				}
			}
		}
	}

	/**
	 * RSA has three tiers. A negative size is unreadable. A size below 1024 is rejected whatever
	 * the date, so 1023 is refused outright. From 1024 bits on, the size's expiration date
	 * decides, as in the ECDSA check.
	 */
	protected void checkRSAKeySize(Date sigDate, int keyBitSize,
			VSQualification qState) {
		if (keyBitSize < 0) {
			String msg = Msg
					.getString("QESSigGSignatureEntryReviewer.ErrorReadingKeysize"); //$NON-NLS-1$
			qState.invalidate(ValidationMessage.createError(msg));
			qState.setSignatureAlgorithmUpToDate(false);
		} else if (keyBitSize < 1024) {
			// key sizes below 1024 bit are rejected
			qState
					.invalidate(Msg
							.getString(
									"QESSigGSignatureEntryReviewer.signature.RSAKeySizeTooShort",
									String.valueOf(keyBitSize)));
			qState.setSignatureAlgorithmUpToDate(false);
		} else {
			// verified key sizes
			Date expirationDate = CryptoDates
					.getExpirationDateForRSAKeySize(keyBitSize);
			if (sigDate.after(expirationDate)) {

				String message = Msg
						.getString(
								"QESSigGSignatureEntryReviewer.signature.RSAKeySizeExpired",
								String.valueOf(keyBitSize), FORMATTER
										.format(DateTools
												.toLocalDate(expirationDate))); //$NON-NLS-1$
				qState.invalidate(message);
				qState.setSignatureAlgorithmUpToDate(false);

			} else {
				if (DateEnvironment.get().now().after(expirationDate)) {

					String message = Msg
							.getString(
									"QESSigGSignatureEntryReviewer.signature.RSAKeySizeExpired",
									String.valueOf(keyBitSize), FORMATTER
											.format(DateTools
													.toLocalDate(expirationDate))); //$NON-NLS-1$
					message += " " //$NON-NLS-1$
							+ Msg
									.getString(
											"QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"); //$NON-NLS-1$
					qState.addMessage(ValidationMessage.createWarning(message));
				}
			}
		}
	}

	/**
	 * Only RSA signatures are examined here, and only through their encoding scheme. An unknown
	 * scheme raises the state to unknown and adds an error but does not invalidate. PKCS#1 type 1
	 * or 2 is invalidated only when signed after the v1.5 expiration date, with no warning step
	 * for the current time. Any other encoding passes unchecked.
	 */
	protected void checkSignatureAlgorithmQuality(IVSSignatureEntry state,
			VSQualification qState, Date sigDate) {
		// prüfe Signaturalgorithmus
		IVSMathematicalSignature sigState = state.getSignatureState() == null ? null
				: state.getSignatureState().getSignatureState();
		if (sigState != null) {
			SignatureAlgorithm signatureAlgorithm = sigState
					.getSignatureAlgorithmSpec().getAlgorithm();
			if (signatureAlgorithm.getEncryptionAlgorithm() == EncryptionAlgorithm.ALG_RSA) {
				// prüfe enncodingschema
				EncodingAlgorithm encodingAlgorithm = signatureAlgorithm
						.getEncodingAlgorithm();
				if (encodingAlgorithm == EncodingAlgorithm.ALG_UNKNOWN) {
					qState.increaseState(IValidationState.STATE_UNKNOWN);
					qState
							.addMessage(ValidationMessage
									.createError(Msg
											.getString("QESSigGSignatureEntryReviewer.signature.SigEncodingSchemaUnknown"))); //$NON-NLS-1$
				} else if (encodingAlgorithm == EncodingAlgorithm.ALG_PKCS1Type1
						|| encodingAlgorithm == EncodingAlgorithm.ALG_PKCS1Type2) {
					Date expirationDate = CryptoDates.EXPIRATIONDATE_SIG_RSA_PKCS1_v1_5;
					if (sigDate.after(expirationDate)) {
						String formattedDate = FORMATTER.format(DateTools
								.toLocalDate(expirationDate));
						qState
								.invalidate(Msg
										.getString(
												"QESSigGSignatureEntryReviewer.signature.SigEncodingSchemaExpired",
												encodingAlgorithm.getName(),
												formattedDate)); //$NON-NLS-1$
						qState.setDigestAlgorithmUpToDate(false);
					}
				}
			}
		}
	}

	/**
	 * Binds this reviewer to the QES_SigG profile.
	 */
	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_SigG;
	}

	/**
	 * The parent validation runs first, so these checks add to its findings rather than replacing
	 * them.
	 */
	@Override
	protected void validate(IVSSignatureEntry state, VSQualification qState,
			IValidationParameters parameters) {
		super.validate(state, qState, parameters);
		Date sigDate = state.getReferenceDate();
		// Without a reference date the current time is used. The signing-date and current-time
		// comparisons then use nearly the same moment.
		if (sigDate == null) {
			sigDate = DateEnvironment.get().now();
		}

		checkDigestAlgorithmQuality(state, qState, sigDate);
		checkSignatureAlgorithmQuality(state, qState, sigDate);

		// check signers key length
		IVSCertificate certState = state.getCertificateState();
		if (certState != null) {
			IX509PublicKeyCertificate signerCertificate = null;
			// The validation target's implementation is cast to the X.509 certificate interface to
			// reach its key size and public key.
			if (certState.getValidationTarget() != null) {
				signerCertificate = (IX509PublicKeyCertificate) certState
						.getValidationTarget().getImpl();
			} 
			if (signerCertificate != null) {
				int keyBitSize = signerCertificate.getKeyBitSize();
		
				// The key-size rule depends on the key algorithm name: "RSA" goes to the RSA
				// check, "EC" or "ECDSA" to the ECDSA check, and any other algorithm gets no
				// key-size check.
				String algorithm = signerCertificate.getPublicKey().getAlgorithm();
				if ("RSA".equals(algorithm)) {
					checkRSAKeySize(sigDate, keyBitSize, qState);
				} else if ("ECDSA".equals(algorithm)||"EC".equals(algorithm)) {
					checkECDSAKeySize(sigDate, keyBitSize, qState);
				}
				
			}
		}
	}
}
