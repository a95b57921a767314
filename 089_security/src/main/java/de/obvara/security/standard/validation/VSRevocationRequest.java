/*
 * Base state for one revocation request, recording the certificate and signature states found
 * while checking it plus the revocation date, numeric reason, state text and origin. The two
 * child-state setters pass their argument to increaseState, while the plain value setters do not.
 * isRecoverable requires this state to be unknown and both child states to be recoverable before
 * asking basicIsRecoverable, which subclasses such as the OCSP request override.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.security.validation.Origin;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.PrettyPrinter;

import java.util.Date;

/**
 * The default implementation of {@link IVSRevocationRequest}.
 * 
 */
public abstract class VSRevocationRequest extends CommonValidationState
		implements IVSRevocationRequest {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IVSCertificate certificateState;

	private IVSSignature signatureState;

	private Date revocationDate;

	private int revocationReason;

	private String revocationState;

	private IOrigin origin;

	protected VSRevocationRequest(IValidationTarget target) {
		super(target);
	}

	protected VSRevocationRequest(IValidationTarget validationTarget, int status) {
		super(validationTarget, status);
	}

	protected boolean basicIsRecoverable() {
		return true;
	}

	@Override
	public IVSCertificate getCertificateState() {
		// Lazily creates an empty certificate state with no target, assigned directly so it does
		// not go through increaseState; isRecoverable and toString therefore always get a non-null
		// value.
		if (certificateState == null) {
			certificateState = new VSCertificate((VTCertificate) null);
		}
		return certificateState;
	}

	@Override
	public IOrigin getOrigin() {
		// Falls back to Origin.undefined() and caches it in the field, so later calls return the
		// same object.
		if (origin == null) {
			origin = Origin.undefined();
		}
		return origin;
	}

	@Override
	public Date getRevocationDate() {
		return revocationDate;
	}

	@Override
	public int getRevocationReason() {
		return revocationReason;
	}

	@Override
	public String getRevocationReasonAsString() {
		// The reason number picks the message key, for example reason 1 reads key
		// RevocationRequestState.Reason_1, and the unset field value 0 reads Reason_0.
		return Msg.getString("RevocationRequestState.Reason_"
				+ getRevocationReason());
	}

	@Override
	public String getRevocationState() {
		return revocationState;
	}

	@Override
	public IVSSignature getSignatureState() {
		return signatureState;
	}

	@Override
	public boolean isRecoverable() {
		if (!isUnknown()) {
			return false;
		}
		// The signature state is checked before the certificate state; the first failing check
		// ends the method with false.
		if (!isRecoverable(getSignatureState())) {
			return false;
		}
		if (!isRecoverable(getCertificateState())) {
			return false;
		}
		return basicIsRecoverable();
	}

	public void setCertificateState(IVSCertificate certificateState) {
		this.certificateState = certificateState;
		increaseState(certificateState);
	}

	public void setOrigin(IOrigin origin) {
		this.origin = origin;
	}

	public void setRevocationDate(Date pRevocationDate) {
		revocationDate = pRevocationDate;
	}

	public void setRevocationReason(int pRevocationReason) {
		revocationReason = pRevocationReason;
	}

	public void setRevocationState(String pRevocationState) {
		revocationState = pRevocationState;
	}

	public void setSignatureState(IVSSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("origin", getOrigin(), null);
		pp.appendMember("revocationDate", getRevocationDate(), null);
		pp.appendMember("revocationReason", getRevocationReasonAsString(), null);
		pp.appendMember("revocationState", getRevocationState(), null);
		pp.appendMember("certificateState", getCertificateState(), null);
		pp.appendMember("signatureState", getSignatureState(), null);
	}

}
