/*
 * Records the result of checking one certificate, with sub-results for its certificate path, CRL,
 * OCSP, qualification, signature, validity period and reference date. When its own value is null,
 * or its info set is empty, most getters delegate to getStateFromPath. That method looks up the
 * entry that the attached path state keeps for the same certificate. Delegation only works after
 * setCertificatePathState has been called and while a validation target is present. Each setter
 * except setReferenceDate stores its sub-result and passes it to increaseState; setQcState does so
 * only for error severity.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSQualificationCertificate;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.string.PrettyPrinter;

import java.util.Date;
import java.util.Set;

/**
 * Verification results for certificates.
 * <p>
 * An instance of this class describes the result of a verification for a
 * certificate.
 * 
 */
public class VSCertificate extends CommonValidationState implements
		IVSCertificate {

	/**
	 * Passes a null certificate to the IX509Certificate overload, which wraps the message as an
	 * error.
	 */
	public static IVSCertificate createInvalid(IMessage message) {
		return createInvalid((IX509Certificate) null, message);
	}

	public static IVSCertificate createInvalid(IValidationMessage message) {
		// The cast picks the IVTCertificate constructor, so the result has no target. The message
		// is added as given, not wrapped.
		VSCertificate state = new VSCertificate((IVTCertificate) null, STATE_INVALID);
		state.addMessage(message);
		return state;
	}

	public static IVSCertificate createInvalid(IX509Certificate certificate,
			IMessage message) {
		VSCertificate state = new VSCertificate(certificate, STATE_INVALID);
		// A plain IMessage is turned into an error-level validation message before it is added.
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	public static IVSCertificate createInvalid(IX509Certificate certificate,
			IValidationMessage message) {
		VSCertificate state = new VSCertificate(certificate, STATE_INVALID);
		state.addMessage(message);
		return state;
	}

	public static IVSCertificate createInvalid(IX509Certificate certificate,
			String message) {
		VSCertificate state = new VSCertificate(certificate, STATE_INVALID);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	public static IVSCertificate createInvalid(String message) {
		return createInvalid((IX509Certificate) null, message);
	}

	private IVSCertificatePath certificatePathState;

	private IVSOCSP ocspState;

	private IVSCRL crlState;

	private IVSSignature signatureState;

	private IVSQualificationCertificate qcState;

	private Date referenceDate;

	private IValidationState validityPeriodState;

	/**
	 * Create a certificate state as a copy of another one.
	 */
	public VSCertificate(IVSCertificate state) {
		super(state);

	}

	public VSCertificate(IVTCertificate certificate) {
		super(certificate);
	}

	public VSCertificate(IVTCertificate certificate, int state) {
		super(certificate, state);
	}

	public VSCertificate(IX509Certificate certificate) {
		// Wraps the raw certificate in a VTCertificate target. A null certificate gives a null
		// target, which later makes getX509Certificate and getStateFromPath return null.
		super(certificate == null ? null : new VTCertificate(certificate));
	}

	public VSCertificate(IX509Certificate certificate, int state) {
		super(certificate == null ? null : new VTCertificate(certificate), state);
	}

	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		// The source must be an IVSCertificate, or the cast fails. Its values are read through its
		// getters, so delegated and defaulted values become the copy's own fields. For example, a
		// source with no CRL state whose path holds one gives a copy that stores the path's CRL
		// state directly.
		IVSCertificate certState = (IVSCertificate) state;
		this.certificatePathState = certState.getCertificatePathState();
		this.crlState = certState.getCRLState();
		this.ocspState = certState.getOCSPState();
		this.qcState = certState.getQcState();
		this.signatureState = certState.getSignatureState();
		this.validityPeriodState = certState.getValidityPeriodState();
		this.referenceDate = certState.getReferenceDate();
	}

	/**
	 * If we have no own info objects, return the objects of the local part of
	 * the certificate path run
	 * 
	 */
	@Override
	public Set getAdditionalInfoObjects() {
		// The inherited set must not be null, since isEmpty is called on it. Only an empty set
		// makes the path's entry for this certificate supply the objects.
		Set infoObjects = super.getAdditionalInfoObjects();
		if (infoObjects.isEmpty()) {
			IVSCertificate delegateState = getStateFromPath();
			if (delegateState != null) {
				infoObjects = delegateState.getAdditionalInfoObjects();
			}
		}
		return infoObjects;
	}

	/**
	 * The certificate path of the certificate.
	 * 
	 * @return The certificate path
	 */
	@Override
	public IVSCertificatePath getCertificatePathState() {
		return certificatePathState;
	}

	@Override
	public IVSCRL getCRLState() {
		// With no CRL state of its own, this returns the path entry's value, which may itself be
		// null. The result is not cached, so a later setCRLState still takes over.
		if (crlState == null) {
			IVSCertificate delegateState = getStateFromPath();
			if (delegateState != null) {
				return delegateState.getCRLState();
			}
		}
		return crlState;
	}

	@Override
	public IVSOCSP getOCSPState() {
		if (ocspState == null) {
			IVSCertificate delegateState = getStateFromPath();
			if (delegateState != null) {
				return delegateState.getOCSPState();
			}
		}
		return ocspState;
	}

	@Override
	public IVSQualificationCertificate getQcState() {
		if (qcState == null) {
			IVSCertificate delegateState = getStateFromPath();
			if (delegateState != null) {
				return delegateState.getQcState();
			}
		}
		return qcState;
	}

	@Override
	public Date getReferenceDate() {
		if (referenceDate == null) {
			IVSCertificate delegateState = getStateFromPath();
			if (delegateState != null) {
				return delegateState.getReferenceDate();
			}
		}
		return referenceDate;
	}

	@Override
	public IVSSignature getSignatureState() {
		if (signatureState == null) {
			// Unlike the other getters, this one never returns null. If neither this state nor the
			// path entry has a signature state, a new VSSignature with a null digest is built on
			// each call and is not stored.
			IVSSignature result = null;
			IVSCertificate delegateState = getStateFromPath();
			if (delegateState != null) {
				result = delegateState.getSignatureState();
			}
			if (result == null) {
				result = new VSSignature((IDigest) null);
			}
			return result;
		}
		return signatureState;
	}

	/**
	 * Try to delegate the state to the state of the path the certificate is
	 * embedded in. This means we drop some information (here the information
	 * about dates of the run through the path) in favor of a more wholistic
	 * view.
	 * <p>
	 * Return null, if we cannot delegate for some reason
	 */
	protected IVSCertificate getStateFromPath() {
		// Returns null if no path state is attached or there is no target. Otherwise it returns
		// the map entry for this certificate, which is null if the path never registered it.
		if (getCertificatePathState() == null) {
			return null;
		}
		if (getValidationTarget() == null) {
			return null;
		}
		return getCertificatePathState().getCertificateState(
				getX509Certificate());
	}

	/**
	 * The trust base the certificate is embedded in
	 * 
	 * @return The trust base
	 */
	@Override
	public ITrustBase getTrustBase() {
		// The trust base always comes from the path state and is never stored here; with no path
		// it is null.
		if (getCertificatePathState() == null) {
			return null;
		}
		return getCertificatePathState().getTrustBase();
	}

	@Override
	public IValidationState getValidityPeriodState() {
		if (validityPeriodState == null) {
			IVSCertificate delegateState = getStateFromPath();
			if (delegateState != null) {
				return delegateState.getValidityPeriodState();
			}
			// Reached only when the path has no entry for this certificate. The new VSDefault is
			// cached, so later calls return the same object even if a path is attached afterwards.
			validityPeriodState = new VSDefault();
		}
		return validityPeriodState;
	}

	/**
	 * The certificate we are verifying
	 * 
	 * @return The certificate we are verifying
	 */
	@Override
	public IX509Certificate getX509Certificate() {
		if (getValidationTarget() == null) {
			return null;
		}
		// The target's implementation object is assumed to be an IX509Certificate.
		return (IX509Certificate) getValidationTarget().getImpl();
	}

	@Override
	public boolean isRecoverable() {
		// Only an unknown state can be recoverable. Each sub-result is then checked, in order,
		// through its getter, so delegated or defaulted values are tested too; the first failing
		// check returns false.
		if (!isUnknown()) {
			return false;
		}
		if (!isRecoverable(getSignatureState())) {
			return false;
		}
		if (!isRecoverable(getValidityPeriodState())) {
			return false;
		}
		if (!isRecoverable(getCertificatePathState())) {
			return false;
		}
		if (!isRecoverable(getOCSPState())) {
			return false;
		}
		if (!isRecoverable(getCRLState())) {
			return false;
		}
		if (!isRecoverable(getQcState())) {
			return false;
		}
		return true;
	}

	public void setCertificatePathState(IVSCertificatePath certificatePathState) {
		this.certificatePathState = certificatePathState;
		increaseState(certificatePathState);
	}

	public void setCRLState(IVSCRL crlState) {
		this.crlState = crlState;
		increaseState(crlState);
	}

	public void setOCSPState(IVSOCSP ocspState) {
		this.ocspState = ocspState;
		increaseState(ocspState);
	}

	public void setQcState(IVSQualificationCertificate qcState) {
		this.qcState = qcState;
		// qcState must not be null, since its severity is read first. A non-error result is stored
		// but not passed to increaseState.
		if (qcState.getSeverity() == SEVERITY_ERROR) {
			increaseState(qcState);
		}
	}

	public void setReferenceDate(Date referenceDate) {
		// The reference date is only stored and does not take part in increaseState.
		this.referenceDate = referenceDate;
	}

	public void setSignatureState(IVSSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}

	public void setValidityPeriodState(IValidationState validityPeriodState) {
		this.validityPeriodState = validityPeriodState;
		increaseState(validityPeriodState);
		// Besides being stored and passed to increaseState, the period's messages are copied into
		// this state. A null argument fails at getMessages.
		addMessages(validityPeriodState.getMessages());
	}

	@Override
	public void toString(PrettyPrinter printer) {
		// Printing goes through the getters, so it shows delegated values. It can also cache a
		// default validity period state as a side effect.
		super.toString(printer);
		printer.appendMember("referenceDate", getReferenceDate(), null);
		printer.appendMember("trustBase", getTrustBase(), null);
		printer.appendMember("certificatePathState", getCertificatePathState(),
				null);
		printer.appendMember("signatureState", getSignatureState(), null);
		printer.appendMember("validityPeriodState", getValidityPeriodState(),
				null);
		printer.appendMember("crlState", getCRLState(), null);
		printer.appendMember("ocspState", getOCSPState(), null);
		printer.appendMember("qcState", getQcState(), null);
	}
}
