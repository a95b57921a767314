/*
 * Walks a validation state tree and produces one VSAdESLTV that records whether each certificate
 * needing a revocation check has usable revocation data. An anonymous ValidationStateWalker does
 * the traversal. Its callbacks share two holders: the certificate being checked, which is used in
 * messages, and the result object that findings are written to. For each certificate, the result
 * holder is switched to a fresh OCSP result, then if needed to a CRL result, and restored
 * afterwards. As a result, findings under a certificate reach the outer result only when neither
 * source is valid.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationStateWalker;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSAdESLTV;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

public class AdESLTVValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final int severity;

	/**
	 * When true, a certificate path is walked up to but not including its trust anchor.
	 */
	private boolean stopOnTrustAnchor = true;

	public AdESLTVValidator() {
		this(IValidationState.SEVERITY_ERROR);
	}

	public AdESLTVValidator(int severity) {
		this.severity = severity;
	}

	/**
	 * Each result starts as valid for the given target; later findings are recorded through
	 * increaseState and messages.
	 */
	protected VSAdESLTV createInitialState(IValidationState state) {
		return new VSAdESLTV(state.getValidationTarget(), IValidationState.STATE_VALID);
	}

	public int getSeverity() {
		return severity;
	}

	public boolean isStopOnTrustAnchor() {
		return stopOnTrustAnchor;
	}

	public void setStopOnTrustAnchor(boolean stopOnTrustAnchor) {
		this.stopOnTrustAnchor = stopOnTrustAnchor;
	}

	public IVSAdESLTV validate(IValidationState state,
			final IValidationParameters parameters) {
		// Holders are used because the anonymous walker can capture only effectively final locals,
		// yet it must swap both values while recursing.
		final IValueHolder<IVSCertificate> currentCertificateContext = new ObjectHolder<IVSCertificate>(
				null);
		final IValueHolder<VSAdESLTV> result = new ObjectHolder<VSAdESLTV>(
				createInitialState(state));
		result.get().setSeverity(getSeverity());
		ValidationStateWalker walker = new ValidationStateWalker() {
			@Override
			protected void basicVisit(IVSCertificate state) {
				// The previous context is saved and restored in the outer finally, so any
				// certificate visited while inside this one leaves this one as context once it
				// returns.
				IVSCertificate previousCertificateContext = currentCertificateContext
						.get();
				currentCertificateContext.set(state);
				try {
					// A certificate without validation information marks the current result
					// unknown with a warning and skips the revocation checks.
					if (state.isUndefined()) {
						result.get().increaseState(IValidationState.STATE_UNKNOWN);
						String msg = "No validation information for "
								+ getCertificateLabel(state) + " available.";
						result.get().addMessage(
								ValidationMessage.createWarning(msg));
						return;
					}
					// A missing X.509 certificate, a self-signed one or one carrying the no-check
					// extension needs no revocation data.
					if (!needsRevocationCheck(state.getX509Certificate())) {
						return;
					}
					VSAdESLTV previousResult = result.get();
					VSAdESLTV ocspLtvState = createInitialState(state);
					VSAdESLTV crlLtvState = createInitialState(state);
					// From here on, findings from the OCSP subtree, including those from
					// checkRevocationRequest, go to ocspLtvState and not to the outer result.
					result.set(ocspLtvState);
					try {
						IVSOCSP ocspState = state.getOCSPState();
						if ((ocspState == null) || ocspState.isUndefined()) {
							result.get().increaseState(IValidationState.STATE_UNKNOWN);
							String msg = "No OCSP information for "
									+ getCertificateLabel(state) + " available.";
							result.get().addMessage(
									ValidationMessage.createWarning(msg));
						} else {
							visit(ocspState);
						}
						// CRL data is consulted only as a fallback; a valid OCSP result leaves the
						// CRL state unused.
						if (!ocspLtvState.isValid()) {
							result.set(crlLtvState);
							IVSCRL crlState = state.getCRLState();
							if ((crlState == null) || crlState.isUndefined()) {
								result.get().increaseState(IValidationState.STATE_UNKNOWN);
								String msg = "No CRL information for "
										+ getCertificateLabel(state) + " available.";
								result.get().addMessage(
										ValidationMessage.createWarning(msg));
							} else {
								visit(crlState);
							}
							// Example: if OCSP is unknown and CRL is invalid, the CRL state
							// becomes majorState; on a tie the OCSP state is kept, and only the
							// chosen state's messages are copied outward.
							if (!crlLtvState.isValid()) {
								// neither OCSP nor CRL is valid, propagate
								// the more severe of both states
								VSAdESLTV majorState = ocspLtvState;
								if (crlLtvState.getState() > majorState
										.getState()) {
									majorState = crlLtvState;
								}
								previousResult.increaseState(majorState);
								previousResult.addMessages(majorState.getMessages());
							}
						}
					} finally {
						// Restoring the outer result even on an exception keeps later certificates
						// reporting into the right object.
						result.set(previousResult);
					}
				} finally {
					currentCertificateContext.set(previousCertificateContext);
				}
			}

			// Revocation data with no origin makes the result unknown with a warning, and an
			// external origin makes it invalid with an error; any other origin adds nothing.
			protected void checkRevocationRequest(IVSRevocationRequest state) {
				if (state.getOrigin() == null) {
					result.get().increaseState(IValidationState.STATE_UNKNOWN);
					String msg = "Revocation information checking "
							+ getCertificateLabel(currentCertificateContext
									.get()) + " signed by "
							+ getSignerLabel(state)
							+ " without identified origin.";
					result.get().addMessage(ValidationMessage.createWarning(msg));
				} else if (state.getOrigin().isExternal()) {
					result.get().increaseState(IValidationState.STATE_INVALID);
					String msg = "Revocation information checking "
							+ getCertificateLabel(currentCertificateContext
									.get()) + " signed by "
							+ getSignerLabel(state) + " was fetched from "
							+ state.getOrigin().getLabel();
					result.get().addMessage(ValidationMessage.createError(msg));
				}
			}

			protected String getCertificateLabel(IVSCertificate state) {
				String unknown = "<unknown>";
				if (state == null) {
					return unknown;
				}
				IX509Certificate certificate = state.getX509Certificate();
				if (certificate == null) {
					return unknown;
				}
				return CertificateTools.getSubjectLabel(certificate);
			}

			protected String getSignerLabel(IVSRevocationRequest state) {
				IVSCertificate certificateState = state.getCertificateState();
				return getCertificateLabel(certificateState);
			}

			protected boolean needsRevocationCheck(IX509Certificate certificate) {
				if (certificate == null) {
					return false;
				}
				if (CertificateTools.isSelfSigned(certificate)) {
					return false;
				}
				// id-pkix-ocsp-nocheck extension
				byte[] nocheck = certificate
						.getExtensionValue("1.3.6.1.5.5.7.48.1.5");
				if (nocheck != null) {
					// don't check certificates marked by CA to not have checked revocation state
					return false;
				}
				return true;
			}

			@Override
			public void visit(IVSCertificatePath state) {
				IX509Certificate trustAnchor = state.getTrustAnchor();
				// A path not validated up to a trust anchor is marked invalid, though it is
				// reported as a warning, and none of its certificates are checked.
				if (trustAnchor == null) {
					result.get().increaseState(IValidationState.STATE_INVALID);
					String msg = "Not validated up to trust anchor.";
					result.get().addMessage(ValidationMessage.createWarning(msg));
				} else {
					// Example: for the path leaf, intermediate, anchor with stopOnTrustAnchor set,
					// only the leaf and the intermediate are visited; the loop also ends when the
					// issuer lookup returns null.
					for (IX509Certificate certificate = state.getCertPath()
							.getLeafCertificate(); (certificate != null)
							&& (!isStopOnTrustAnchor() || !certificate
									.equals(trustAnchor)); certificate = state
							.getCertPath().getIssuerCertificate(certificate)) {
						IVSCertificate certificateState = state
								.getCertificateState(certificate);
						visit(certificateState);
					}
				}
			}

			@Override
			public void visit(IVSCRLRequest state) {
				// The origin is checked before descending, so the finding lands in whichever OCSP
				// or CRL result is current.
				checkRevocationRequest(state);
				super.visit(state);
			}

			@Override
			public void visit(IVSOCSPRequest state) {
				checkRevocationRequest(state);
				super.visit(state);
			}

		};
		// After the walk, result again holds the initial object, because every swap inside the
		// walker is undone in a finally.
		walker.visit(state);
		return result.get();
	}
}
