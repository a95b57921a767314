/*
 * Records the validation result for one timestamp token: the state of its digest check, of its
 * signature container and of its qualification. The token is held inside a DefaultValidationTarget
 * and read back by getTimestamp. When first read, the digest state falls back to a new VSDigest
 * and the signature state is looked up from the token's signature container. Setters store a given
 * child state and pass it to increaseState.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.string.PrettyPrinter;

public class VSTimestamp extends CommonValidationState implements IVSTimestamp {

	private IVSSignatureContainer signatureState;

	private IVSDigest digestState;

	private IVSQualification qualificationState;

	public VSTimestamp(ITimestampToken timestamp) {
		super(new DefaultValidationTarget(timestamp));
	}

	public VSTimestamp(ITimestampToken timestamp, int state) {
		super(new DefaultValidationTarget(timestamp), state);
	}

	public VSTimestamp(IVSTimestamp state) {
		super(state);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.standard.validation.CommonValidationState#copy(de
	 * .obvara.security.validation.IValidationState)
	 */
	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		// Requires an IVSTimestamp. Its child states are taken from its getters, which for another
		// VSTimestamp may create them first.
		IVSTimestamp tsState = (IVSTimestamp) state;
		this.signatureState = tsState.getSignatureState();
		this.digestState = tsState.getDigestState();
		this.qualificationState = tsState.getQualificationState();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVSTimestamp#getDigestState()
	 */
	@Override
	public IVSDigest getDigestState() {
		// Keeps a new, empty VSDigest on first read when none was set, so this never returns null.
		if (digestState == null) {
			digestState = new VSDigest();
		}
		return digestState;
	}

	@Override
	public IVSQualification getQualificationState() {
		return qualificationState;
	}

	@Override
	public IVSSignatureContainer getSignatureState() {
		// Resolved from the token's signature container. Without a token the field stays null, and
		// the lookup is tried again on the next call.
		if (signatureState == null) {
			ITimestampToken timestamp = getTimestamp();
			if (timestamp != null) {
				signatureState = VSSignatureContainer.getSignatureContainerState(timestamp.getSignatureContainer());
			}
		}
		return signatureState;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVSTimestamp#getTimestamp()
	 */
	@Override
	public ITimestampToken getTimestamp() {
		// Casts the target's impl, which the token-based constructors set to the ITimestampToken
		// itself.
		return ((ITimestampToken) getValidationTarget().getImpl());
	}

	@Override
	public boolean isRecoverable() {
		// Only an unknown timestamp can be recoverable, and then only if its digest, signature and
		// qualification states all are. Reading them here may create the digest and signature
		// states.
		if (!isUnknown()) {
			return false;
		}
		if (!isRecoverable(getDigestState())) {
			return false;
		}
		if (!isRecoverable(getSignatureState())) {
			return false;
		}
		if (!isRecoverable(getQualificationState())) {
			return false;
		}
		return true;
	}

	public void setDigestState(IVSDigest pDigestState) {
		this.digestState = pDigestState;
		increaseState(this.digestState);
	}

	public void setQualificationState(IVSQualification pQualificationState) {
		this.qualificationState = pQualificationState;
		increaseState(this.qualificationState);
	}

	public void setSignatureState(IVSSignatureContainer pSignatureState) {
		this.signatureState = pSignatureState;
		increaseState(this.signatureState);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		printer.appendMember("digestState", getDigestState(), null);
		printer.appendMember("qualificationState", getQualificationState(), null);
		printer.appendMember("signatureState", getSignatureState(), null);
	}
}
