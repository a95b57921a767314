/*
 * Base state for qualification checks, carrying the Common PKI validity profile,
 * qualified-certificate info and two flags for whether the digest and signature algorithms are
 * current. Both flags start as true, so they read as up to date until a setter clears them.
 * getValidityPolicy derives a readable policy from the stored profile, and toString prints only
 * that policy on top of the inherited output.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.PrettyPrinter;

/**
 * The default implementation of {@link IVSQualification}.
 * 
 */
public abstract class VSQualification extends CommonValidationState implements
		IVSQualification {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CommonPKIProfile validityPolicyID;

	private boolean digestAlgorithmUpToDate = true;

	private boolean signatureAlgorithmUpToDate = true;

	private IQCInfo qcInfo;

	protected VSQualification(IValidationTarget target) {
		super(target);
	}

	protected VSQualification(IValidationTarget validationTarget, int status) {
		super(validationTarget, status);
	}

	@Override
	public IQCInfo getQcInfo() {
		return qcInfo;
	}

	@Override
	public String getValidityPolicy() {
		// With no profile set the policy is null rather than a description, so callers and
		// toString must accept a null policy.
		if (getValidityPolicyID() == null) {
			return null;
		}
		return getValidityPolicyID().getDescription();
	}

	@Override
	public CommonPKIProfile getValidityPolicyID() {
		return validityPolicyID;
	}

	@Override
	public boolean isDigestAlgorithmUpToDate() {
		return digestAlgorithmUpToDate;
	}

	@Override
	public boolean isSignatureAlgorithmUpToDate() {
		return signatureAlgorithmUpToDate;
	}

	public void setDigestAlgorithmUpToDate(boolean pDigestAlgorithmUpToDate) {
		digestAlgorithmUpToDate = pDigestAlgorithmUpToDate;
	}

	public void setQcInfo(IQCInfo qcInfo) {
		this.qcInfo = qcInfo;
	}

	public void setSignatureAlgorithmUpToDate(
			boolean pSignatureAlgorithmUpToDate) {
		signatureAlgorithmUpToDate = pSignatureAlgorithmUpToDate;
	}

	public void setValidityPolicyID(CommonPKIProfile pValidityPolicyID) {
		validityPolicyID = pValidityPolicyID;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("policy", getValidityPolicy(), null);
	}

}
