/*
 * Judges whether a timestamp can count as qualified under the subclass's Common PKI profile by
 * checking the entries of its signature container. review builds a new VSTimestamp from the
 * incoming state, gives it the qualification from validate, and returns that new object. validate
 * starts from a valid qualification that carries the profile and severity. Each signature entry
 * feeds its own qualification state in only when that state was computed under the same profile,
 * otherwise the result becomes unknown.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.VSQualificationDefault;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * Check if a timestamp is allowed to work as a trusted timestamp for a specific
 * {@link CommonPKIProfile}.
 */
public abstract class QESTimestampReviewer implements
		IReviewer<ITimestampToken, IVSTimestamp> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Written into each qualification built by validate; the no-argument constructor sets it to
	 * SEVERITY_ERROR.
	 */
	private int severity;

	public QESTimestampReviewer() {
		this(IValidationState.SEVERITY_ERROR);
	}

	public QESTimestampReviewer(int pSeverity) {
		this.severity = pSeverity;
	}

	public int getSeverity() {
		return severity;
	}

	abstract protected CommonPKIProfile getValidityPolicy();

	@Override
	public IVSTimestamp review(ITimestampToken timestamp,
			IVSTimestamp state, IValidationParameters parameters) {
		// With a null timestamp or state no copy is made, and the input state is returned as it
		// is.
		if ((timestamp == null) || (state == null)) {
			return state;
		}
		// The qualification is set on the new VSTimestamp and not on the argument, so callers must
		// use the returned value.
		VSTimestamp newState = new VSTimestamp(state);
		IVSQualification qState = validate(state);
		newState.setQualificationState(qState);
		return newState;
	}

	public IVSQualification validate(IVSTimestamp state) {
		VSQualification qState = new VSQualificationDefault(IValidationState.STATE_VALID);
		qState.setValidityPolicyID(getValidityPolicy());
		qState.setSeverity(getSeverity());
		validate(state, qState);
		return qState;
	}
	
	protected void validate(IVSTimestamp state,
			VSQualification qState) {
		// check signature
		IVSSignatureContainer sigState = state.getSignatureState();
		// Without a signature state the timestamp's signer cannot be judged, so the result becomes
		// unknown with an error message.
		if (sigState == null) {
			qState.increaseState(IValidationState.STATE_UNKNOWN);
			qState
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("QESTimestampReviewer.signature.signatureStateMissing")));
		} else {
			List<IVSSignatureContainerEntry> sigEntryStates = sigState
					.getEntryStates();
			// A null entry list invalidates the result, while an empty list leaves it valid
			// because the loop does nothing.
			if (sigEntryStates == null) {
				qState
						.invalidate(Msg
								.getString("QESTimestampReviewer.signature.entryStatesMissing"));
			} else {
				for (IVSSignatureContainerEntry sigEntryState : sigEntryStates) {
					// Every container entry is cast to IVSSignatureEntry; an entry of another type
					// throws ClassCastException.
					validateSignatureEntryState((IVSSignatureEntry) sigEntryState, qState);
				}
			}
		}
	}

	protected void validateSignatureEntryState(IVSSignatureEntry sigEntryState, VSQualification qState) {
		IVSQualification sigQState = sigEntryState.getQualificationState();
		// An entry that was never qualified makes the timestamp's result unknown.
		if (sigQState == null) {
			qState.increaseState(IValidationState.STATE_UNKNOWN);
			qState
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("QESTimestampReviewer.signature.qsStateMissing")));
		} else {
			// Compares by identity; for example, an entry qualified under QES_SigG and reviewed by
			// a QES_Basic reviewer gives unknown with a message naming this reviewer's profile.
			if (getValidityPolicy() != sigQState.getValidityPolicyID()) {
				qState.increaseState(IValidationState.STATE_UNKNOWN);
				qState
						.addMessage(ValidationMessage
								.createError(Msg
										.getString(
												"QESTimestampReviewer.signature.qsStateMissingPolicy",
												getValidityPolicy()
														.getDescription())));
			} else {
				// Only an entry checked under the same profile passes its state into the result.
				qState.increaseState(sigQState.getState());
			}
		}
	}
}
