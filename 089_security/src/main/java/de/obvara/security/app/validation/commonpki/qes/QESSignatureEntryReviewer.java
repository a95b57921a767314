/*
 * Reviews a signature entry's validation state against the Common PKI profile that a subclass
 * supplies, and stores the resulting qualification on that entry. review hands off to validate,
 * which builds a qualification that starts valid and carries the profile and this reviewer's
 * severity. It then checks the signer certificate, then each attribute certificate, then each
 * timestamp, in that order. Only the signer certificate check calls increaseState or invalidate;
 * attribute certificate and timestamp checks only add messages. All message texts come from the
 * package message bundle.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.VSQualificationDefault;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSQualificationCertificate;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * Perform the review steps in compliance with a {@link CommonPKIProfile}.
 */
public abstract class QESSignatureEntryReviewer implements
		IReviewer<ISignatureEntry, IVSSignatureEntry> {

	/**
	 * Package message bundle that resolves every message key used by the checks below.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Copied into each qualification that validate builds; the no-argument constructor sets it to
	 * SEVERITY_ERROR.
	 */
	private final int severity;

	public QESSignatureEntryReviewer() {
		this(IValidationState.SEVERITY_ERROR);
	}

	public QESSignatureEntryReviewer(int pSeverity) {
		this.severity = pSeverity;
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * Supplied by subclasses and stored as the validity policy ID of every qualification, so it
	 * decides which profile a result belongs to.
	 */
	abstract protected CommonPKIProfile getValidityPolicy();

	@Override
	public IVSSignatureEntry review(ISignatureEntry entry,
			IVSSignatureEntry state, IValidationParameters parameters) {
		// With a null entry or null state nothing is reviewed, and the state is returned as given,
		// possibly null.
		if ((entry == null) || (state == null)) {
			return state;
		}
		// The state is changed in place rather than replaced, so the cast requires a
		// VSSignatureEntry; any other IVSSignatureEntry implementation throws ClassCastException.
		IVSQualification qState = validate(state, parameters);
		((VSSignatureEntry) state).setQualificationState(qState);
		return state;
	}

	public IVSQualification validate(IVSSignatureEntry state,
			IValidationParameters parameters) {
		// Starts at STATE_VALID, so only the checks run by the overload below can lower the
		// result.
		VSQualification qState = new VSQualificationDefault(IValidationState.STATE_VALID);
		qState.setValidityPolicyID(getValidityPolicy());
		qState.setSeverity(getSeverity());
		validate(state, qState, parameters);
		return qState;
	}

	/**
	 * Runs the signer certificate, attribute certificate and timestamp checks in that order, and
	 * all of them write into the same qState.
	 */
	protected void validate(IVSSignatureEntry state, VSQualification qState,
			IValidationParameters parameters) {
		// check certificate
		IVSCertificate certState = state.getCertificateState();
		if (certState == null) {
			// A missing signer certificate state makes the result unknown with an error message
			// rather than invalid, because the qualification cannot be judged.
			qState.increaseState(IValidationState.STATE_UNKNOWN);
			qState
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("QESSignatureEntryReviewer.certificate.certificateStateMissing")));
		} else {
			validateCertificateState(certState, qState, parameters);
		}
		// check attribute certificates
		List<IVSCertificate> attrCertStates = state
				.getAttributeCertificateStates();
		// Null lists of attribute certificates and timestamps are skipped, and empty lists add
		// nothing, so neither changes the result.
		if (attrCertStates != null) {
			for (IVSCertificate attrCertState : attrCertStates) {
				validateAttributeCertificateState(attrCertState, qState);
			}
		}
		// check timestamps
		List<IVSTimestamp> tsStates = state.getTimestampStates();
		if (tsStates != null) {
			for (IVSTimestamp tsState : tsStates) {
				validateTimestampState(tsState, qState);
			}
		}
	}

	protected void validateAttributeCertificateState(IVSCertificate certState,
			VSQualification qState) {
		IVSQualificationCertificate certQCState = certState.getQcState();
		// Uses whichever of SEVERITY_WARNING and the certificate's own severity is greater, so a
		// certificate with a severity above warning keeps its own level.
		int messageSeverity = Math.max(IValidationState.SEVERITY_WARNING,
				certState.getSeverity());
		// On an attribute certificate a missing QC state only adds a message, whereas the same gap
		// on the signer certificate invalidates the result.
		if (certQCState == null) {
			qState.addMessage(new ValidationMessage(
					messageSeverity,
					Msg
							.getString("QESSignatureEntryReviewer.certificate.qcStateMissing")));
		} else {
			if (!certQCState.isValid()) {
				qState
						.addMessage(new ValidationMessage(
								messageSeverity,
								Msg
										.getString("QESSignatureEntryReviewer.AttributeCertificateNotQualified")));
			}
		}
	}

	protected void validateCertificateState(IVSCertificate certState,
			VSQualification qState, IValidationParameters parameters) {
		IVSQualificationCertificate certQCState = certState.getQcState();
		// Without a QC state the signer certificate cannot be qualified, so the whole result is
		// invalidated.
		if (certQCState == null) {
			qState
					.invalidate(Msg
							.getString("QESSignatureEntryReviewer.certificate.qcStateMissing"));
		} else {
			IQCInfo qcInfo = certQCState.getQcInfo();
			// The QC info is copied before the validity check, so it is on the result even when
			// the certificate is not qualified.
			qState.setQcInfo(qcInfo);
			if (!certQCState.isValid()) {
				qState
						.addMessage(ValidationMessage
								.createWarning(Msg
										.getString("QESSignatureEntryReviewer.CertificateNotQualified")));
			}
			// take over state from certificate state
			qState.increaseState(certQCState.getState());
			// check token requirement
			if (parameters.getKeyPurpose() == EnumKeyPurpose.DIGITAL_SIGNATURE
					&& !qcInfo.isStoredOnSSCD()) {
				// When the key purpose is DIGITAL_SIGNATURE and the QC info says the key is not on
				// an SSCD, the result is invalidated with a warning-level message.
				qState
						.invalidate(ValidationMessage
								.createWarning(Msg
										.getString("QESSignatureEntryReviewer.CertificateNotOnQSCD")));
			}
		}
	}

	protected void validateTimestampState(IVSTimestamp tsState,
			VSQualification qState) {
		IVSQualification tsQState = tsState.getQualificationState();
		// A timestamp without a qualification state, or with an invalid one, only adds a warning;
		// timestamps never change the state here.
		if (tsQState == null) {
			qState
					.addMessage(ValidationMessage
							.createWarning(Msg
									.getString("QESSignatureEntryReviewer.timestamp.tsqStateMissing")));
		} else {
			if (!tsQState.isValid()) {
				qState
						.addMessage(ValidationMessage
								.createWarning(Msg
										.getString("QESSignatureEntryReviewer.TimestampNotQualified")));
			}
		}
	}

}
