/*
 * Checks the cryptographic strength of signatures and timestamps in a validation state tree
 * against expiry dates from CryptoDates. The public validate walks the tree and gives each
 * signature entry and timestamp its own VSCrypto, attached as an IVSCrypto aspect. It copies each
 * timestamp's aspect onto its enclosing timestamp entry and returns the root's aspect. Per node,
 * the check methods share one VSCrypto that collects their messages. A signing date after an
 * expiry date invalidates it, while a signature made before expiry but checked after it gets only
 * a reduced-authenticity warning.
 */
package de.obvara.security.app.validation.commonpki.crypto;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncodingAlgorithm;
import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.common.ValidationStateWalker;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.VSCrypto;
import de.obvara.security.standard.validation.ValidationAspect;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.CryptoDates;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCrypto;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationAspect;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.date.DateTools;
import de.obvara.tools.message.IMessageBundle;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Iterator;
import java.util.Optional;

public class CryptoValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Expiry dates in messages are printed in the localized medium date style.
	 */
	private static final DateTimeFormatter FORMATTER = DateTimeFormatter
			.ofLocalizedDate(FormatStyle.MEDIUM);

	/**
	 * Set once by a constructor and exposed through getSeverity.
	 */
	private final int severity;

	public CryptoValidator() {
		this(IValidationState.SEVERITY_ERROR);
	}

	public CryptoValidator(int severity) {
		this.severity = severity;
	}

	/**
	 * Acts only when digestAlgorithm names exactly the expiring algorithm. Calling equals on
	 * expirationAlgorithm means a null digestAlgorithm simply fails to match. Date.after is
	 * strict, so a signature made at the expiry instant itself still counts as in time. Example: a
	 * signature made a year before expiry and checked today, after expiry, takes the else branch
	 * and gets a warning, not an invalidation.
	 */
	protected void checkDigestAlgorithmQuality(Date sigDate,
			String digestAlgorithm, String expirationAlgorithm,
			Date expirationDate, VSCrypto cryptoState) {
		if (expirationAlgorithm.equals(digestAlgorithm)) {
			if (sigDate.after(expirationDate)) {
				String formattedDate = FORMATTER.format(DateTools
						.toLocalDate(expirationDate));
				cryptoState
						.invalidate(Msg
								.getString(
										"QESSigGSignatureEntryReviewer.signature.SigDigestAlgorithmExpired", //$NON-NLS-1$
										digestAlgorithm, formattedDate));
			} else {
				if (DateEnvironment.get().now().after(expirationDate)) {
					String formattedDate = FORMATTER.format(DateTools
							.toLocalDate(expirationDate));
					String message = Msg
							.getString(
									"QESSigGSignatureEntryReviewer.signature.SigDigestAlgorithmExpired", //$NON-NLS-1$
									digestAlgorithm, formattedDate);
					message += " "
							+ Msg
									.getString(
											"QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"); //$NON-NLS-1$
					cryptoState.addMessage(ValidationMessage
							.createWarning(message));
				}
			}
		}
	}

	/**
	 * The digest's canonical name is compared against each expiring algorithm in turn. A name
	 * matching neither leaves cryptoState untouched.
	 */
	protected void checkDigestAlgorithmQuality(IVSDigest digestState,
			VSCrypto cryptoState, Date sigDate) {
		String digestAlgorithm = digestState.getAlgorithmSpec().getAlgorithm()
				.getCanonicalName();
		checkDigestAlgorithmQuality(sigDate, digestAlgorithm, DigestAlgorithm.ALG_SHA1
				.getCanonicalName(), CryptoDates.EXPIRATIONDATE_SIG_DIGEST_SHA1, cryptoState);
		checkDigestAlgorithmQuality(sigDate, digestAlgorithm,
				"RIPEMD160", //$NON-NLS-1$
				CryptoDates.EXPIRATIONDATE_SIG_DIGEST_RIPEMD160, cryptoState);
	}

	/**
	 * Runs the per-digest check over every digest state of the signature. An entry without a
	 * signature state adds nothing.
	 */
	protected void checkDigestAlgorithmQuality(IVSSignatureEntry state,
			VSCrypto cryptoState, Date sigDate) {
		IVSSignature sigState = state.getSignatureState();
		if (sigState != null) {
			for (Iterator<IVSDigest> i = sigState.getDigestStates().iterator(); i
					.hasNext();) {
				IVSDigest digestState = i.next();
				checkDigestAlgorithmQuality(digestState, cryptoState, sigDate);
			}
		}
	}

	/**
	 * A negative size means the key size could not be read and is reported as an error. Otherwise
	 * CryptoDates supplies the expiry date for that size, and the same two-stage date rule as for
	 * digests applies. Unlike the RSA check, there is no fixed minimum size here.
	 */
	protected void checkECDSAKeySize(Date sigDate, int keyBitSize,
			VSCrypto cryptoState) {
		if (keyBitSize < 0) {
			String msg = Msg
					.getString("QESSigGSignatureEntryReviewer.ErrorReadingKeysize"); //$NON-NLS-1$
			cryptoState.invalidate(ValidationMessage.createError(msg));
		} else {
			Date expirationDate = CryptoDates
					.getExpirationDateForECDSAKeySize(keyBitSize);
			if (sigDate.after(expirationDate)) {
				String message = Msg
						.getString(
								"QESSigGSignatureEntryReviewer.signature.ECDSAKeySizeExpired", String.valueOf(keyBitSize), //$NON-NLS-1$
								FORMATTER.format(DateTools
										.toLocalDate(expirationDate)));
				cryptoState.invalidate(message);
			} else {
				if (DateEnvironment.get().now().after(expirationDate)) {
					String message = Msg
							.getString(
									"QESSigGSignatureEntryReviewer.signature.ECDSAKeySizeExpired", String.valueOf(keyBitSize), //$NON-NLS-1$
									FORMATTER.format(DateTools
											.toLocalDate(expirationDate)));
					message += " "
							+ Msg
									.getString("QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"); //$NON-NLS-1$
					cryptoState.addMessage(ValidationMessage
							.createWarning(message));
				}
			}
		}
	}

	/**
	 * Evaluates in order: a negative size is a read error, and a size below 1024 is invalid
	 * whatever the date. Only larger sizes reach the date lookup. Example: 512 bits is rejected as
	 * too short, while 1024 or 2048 bits go on to the expiry check for that size.
	 */
	protected void checkRSAKeySize(Date sigDate, int keyBitSize,
			VSCrypto cryptoState) {
		if (keyBitSize < 0) {
			String msg = Msg
					.getString("QESSigGSignatureEntryReviewer.ErrorReadingKeysize"); //$NON-NLS-1$
			cryptoState.invalidate(ValidationMessage.createError(msg));
		} else if (keyBitSize < 1024) {
			String message = Msg
					.getString(
							"QESSigGSignatureEntryReviewer.signature.RSAKeySizeTooShort", String.valueOf(keyBitSize)); //$NON-NLS-1$
			cryptoState.invalidate(message);
		} else {
			Date expirationDate = CryptoDates
					.getExpirationDateForRSAKeySize(keyBitSize);
			if (sigDate.after(expirationDate)) {
				String message = Msg
						.getString(
								"QESSigGSignatureEntryReviewer.signature.RSAKeySizeExpired", String.valueOf(keyBitSize), //$NON-NLS-1$
								FORMATTER.format(DateTools
										.toLocalDate(expirationDate)));
				cryptoState.invalidate(message);
			} else {
				if (DateEnvironment.get().now().after(expirationDate)) {
					String message = Msg
							.getString(
									"QESSigGSignatureEntryReviewer.signature.RSAKeySizeExpired", String.valueOf(keyBitSize), //$NON-NLS-1$
									FORMATTER.format(DateTools
											.toLocalDate(expirationDate)));
					message += " "
							+ Msg
									.getString("QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"); //$NON-NLS-1$
					cryptoState.addMessage(ValidationMessage
							.createWarning(message));
				}
			}
		}
	}

	/**
	 * Only RSA signatures are examined, and only PKCS#1 type 1 and type 2 encodings are
	 * date-checked. Any other known encoding passes. This check only invalidates and, unlike the
	 * digest and key checks, never warns when only the current time is past expiry.
	 */
	protected void checkSignatureAlgorithmQuality(IVSSignatureEntry state,
			VSCrypto cryptoState, Date sigDate) {
		// An entry without a signature state is skipped, as in the digest check.
		IVSSignature signature = state.getSignatureState();
		IVSMathematicalSignature sigState = signature == null ? null : signature
				.getSignatureState();
		if (sigState != null) {
			SignatureAlgorithm signatureAlgorithm = sigState.getSignatureAlgorithmSpec().getAlgorithm();
			if (signatureAlgorithm.getEncryptionAlgorithm() == EncryptionAlgorithm.ALG_RSA) {
				EncodingAlgorithm encodingAlgorithm = signatureAlgorithm.getEncodingAlgorithm();
				if (encodingAlgorithm == EncodingAlgorithm.ALG_UNKNOWN) {
					// An unknown encoding passes STATE_UNKNOWN to increaseState and adds an error
					// message, but does not call invalidate.
					cryptoState.increaseState(IValidationState.STATE_UNKNOWN);
					cryptoState
							.addMessage(ValidationMessage
									.createError(Msg
											.getString("QESSigGSignatureEntryReviewer.signature.SigEncodingSchemaUnknown"))); //$NON-NLS-1$
				} else if (encodingAlgorithm == EncodingAlgorithm.ALG_PKCS1Type1
						|| encodingAlgorithm == EncodingAlgorithm.ALG_PKCS1Type2) {
					Date expirationDate = CryptoDates.EXPIRATIONDATE_SIG_RSA_PKCS1_v1_5;
					if (sigDate.after(expirationDate)) {
						String formattedDate = FORMATTER.format(DateTools
								.toLocalDate(expirationDate));
						cryptoState
								.invalidate(Msg
										.getString(
												"QESSigGSignatureEntryReviewer.signature.SigEncodingSchemaExpired", //$NON-NLS-1$
												encodingAlgorithm.getName(),
												formattedDate));
					}
				}
			}
		}
	}

	/**
	 * Each node's crypto result starts valid, bound to the node's validation target, with warning
	 * severity.
	 */
	protected VSCrypto createInitialState(IValidationState state) {
		VSCrypto cryptoState = new VSCrypto(state.getValidationTarget(),
				IValidationState.STATE_VALID);
		cryptoState.setSeverity(IValidationState.SEVERITY_WARNING);
		return cryptoState;
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * The anonymous walker computes a node's result before calling super.visit, so it is attached
	 * before any nested nodes are walked. The reference date is passed unchanged to every node.
	 */
	public IVSCrypto validate(IValidationState state, final Date referenceDate) {
		ValidationStateWalker walker = new ValidationStateWalker() {

			@Override
			public void visit(IVSSignatureEntry state) {
				// Resolves at compile time to the protected IVSSignatureEntry overload. The cast
				// below requires the state to be a CommonValidationState.
				IVSCrypto cryptoState = CryptoValidator.this.validate(state, referenceDate);
				((CommonValidationState) state).addAspect(ValidationAspect
						.with(IVSCrypto.class, cryptoState));
				super.visit(state);
			}

			@Override
			public void visit(IVSTimestamp state) {
				IVSCrypto cryptoState = CryptoValidator.this.validate(state, referenceDate);
				((CommonValidationState) state).addAspect(ValidationAspect
						.with(IVSCrypto.class, cryptoState));
				super.visit(state);
			}

			@Override
			public void visit(IVSTimestampEntry state) {
				// The child timestamp must be visited first so its crypto aspect exists before it
				// is copied onto the entry. Swapping these steps would read the aspect before it
				// has been set.
				super.visit(state);
				IValidationAspect aspect = state.getTimestampState().getAspect(
						IVSCrypto.class.getName());
				((CommonValidationState) state).addAspect(aspect);
			}
		};
		walker.visit(state);

		// When the root carries no crypto aspect, a new VSCrypto with undefined state is returned
		// instead of null.
		IValidationAspect aspect = state.getAspect(IVSCrypto.class.getName());
		return Optional.ofNullable(aspect)
				.map(a -> (IVSCrypto)a.getState()).orElseGet(() -> new VSCrypto(IValidationState.STATE_UNDEFINED));
	}
	
	/**
	 * Runs the digest check, then the encoding check, then a key-size check chosen by the signer
	 * key's algorithm name. "RSA" uses the RSA rules and "ECDSA" or "EC" the ECDSA rules. Any
	 * other algorithm name, a missing certificate state or a missing target skips the key-size
	 * check.
	 */
	protected IVSCrypto validate(IVSSignatureEntry state, Date referenceDate) {
		VSCrypto cryptoState = createInitialState(state);

		checkDigestAlgorithmQuality(state, cryptoState, referenceDate);
		checkSignatureAlgorithmQuality(state, cryptoState, referenceDate);

		IVSCertificate certState = state.getCertificateState();
		if (certState != null) {
			IX509PublicKeyCertificate signerCertificate = null;
			if (certState.getValidationTarget() != null) {
				// Assumes the target's implementation is an IX509PublicKeyCertificate; another
				// type would throw ClassCastException.
				signerCertificate = (IX509PublicKeyCertificate) certState
						.getValidationTarget().getImpl();
			}
			if (signerCertificate != null) {
				int keyBitSize = signerCertificate.getKeyBitSize();
				String algorithm = signerCertificate.getPublicKey()
						.getAlgorithm();
				if ("RSA".equals(algorithm)) { //$NON-NLS-1$
					checkRSAKeySize(referenceDate, keyBitSize, cryptoState);
				} else if ("ECDSA".equals(algorithm) || "EC".equals(algorithm)) { //$NON-NLS-1$ //$NON-NLS-2$
					checkECDSAKeySize(referenceDate, keyBitSize, cryptoState);
				}
			}
		}
		return cryptoState;
	}

	/**
	 * Timestamps get only the digest check; their signature algorithm and key size are not
	 * examined here.
	 */
	protected IVSCrypto validate(IVSTimestamp state, Date referenceDate) {
		VSCrypto cryptoState = createInitialState(state);

		IVSDigest digestState = state.getDigestState();
		if (digestState != null) {
			checkDigestAlgorithmQuality(digestState, cryptoState, referenceDate);
		}
		return cryptoState;
	}

}
