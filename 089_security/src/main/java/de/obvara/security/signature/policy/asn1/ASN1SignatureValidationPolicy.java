/*
 * Wraps a parsed signature validation policy. The constructor wraps the common rules, each
 * commitment rule and the extensions once, and the getters return these wrappers or read the
 * signing period from the parsed data.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.CommitmentRule;
import de.obvara.asn1.policy.SignPolExtensions;
import de.obvara.asn1.policy.SignatureValidationPolicy;
import de.obvara.security.signature.policy.EmptyExtensions;
import de.obvara.security.signature.policy.ICommitmentRule;
import de.obvara.security.signature.policy.ICommonRules;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.IExtensionSupport;
import de.obvara.security.signature.policy.ISignatureValidationPolicy;

import java.util.Date;

public class ASN1SignatureValidationPolicy implements
		ISignatureValidationPolicy {

	private SignatureValidationPolicy impl;

	private IExtensionSupport extensionSupport;

	private ASN1CommonRules commonRules;

	private ICommitmentRule[] commitmentRules;

	public ASN1SignatureValidationPolicy(SignatureValidationPolicy impl) {
		super();
		this.impl = impl;
		commonRules = new ASN1CommonRules(impl.getCommonRules());
		CommitmentRule[] asn1CommitmentRules = impl.getCommitmentRules();
		// The wrapper array keeps the ASN.1 order, with one ICommitmentRule per parsed rule, and
		// an empty rule array gives an empty result.
		commitmentRules = new ICommitmentRule[asn1CommitmentRules.length];
		for (int i = 0; i < asn1CommitmentRules.length; i++) {
			commitmentRules[i] = new ASN1CommitmentRule(asn1CommitmentRules[i]);

		}
		SignPolExtensions extensions = impl.getSignPolExtensions();
		// Missing extensions fall back to EmptyExtensions, as in ASN1SignaturePolicy, so the
		// extension getters need no null check.
		if (extensions == null) {
			extensionSupport = new EmptyExtensions();
		} else {
			extensionSupport = new ASN1Extensions(extensions);
		}
	}

	@Override
	public Date getNotBefore() {
		// Both dates are read straight from the parsed signing period on each call.
		return impl.getSigningPeriod().getNotBefore();
	}

	@Override
	public Date getNotAfter() {
		return impl.getSigningPeriod().getNotAfter();
	}

	@Override
	public ICommonRules getCommonRules() {
		return commonRules;
	}

	@Override
	public ICommitmentRule[] getCommitmentRules() {
		// The stored array itself is returned, so a caller writing into it changes what later
		// calls see.
		return commitmentRules;
	}

	@Override
	public IExtension getExtension(String oid) {
		return getExtensionSupport().getExtension(oid);
	}

	@Override
	public IExtension[] getExtensions() {
		return getExtensionSupport().getExtensions();
	}

	protected IExtensionSupport getExtensionSupport() {
		return extensionSupport;
	}

}
