/*
 * Adapts parsed ASN.1 common rules to ICommonRules. Every accessor here returns null and none of
 * them reads the wrapped rules, so callers must treat extensions, signer and verifier rules, trust
 * conditions and algorithm constraints as absent.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.CommonRules;
import de.obvara.security.signature.policy.IAlgorithmConstraintSet;
import de.obvara.security.signature.policy.IAttributeTrustCondition;
import de.obvara.security.signature.policy.ICommonRules;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.ISignerAndVerifierRules;
import de.obvara.security.signature.policy.ISigningCertTrustCondition;
import de.obvara.security.signature.policy.ITimestampTrustCondition;

public class ASN1CommonRules implements ICommonRules {

	private CommonRules impl;

	public ASN1CommonRules(CommonRules impl) {
		super();
		this.impl = impl;
	}

	@Override
	public IExtension getExtension(String oid) {
		return null;
	}

	/**
	 * Unlike ASN1Extensions, which returns an empty array when there are no extensions, this
	 * returns null, so callers must check for null before iterating.
	 */
	@Override
	public IExtension[] getExtensions() {
		return null;
	}

	@Override
	public ISignerAndVerifierRules getSignerAndVerifierRules() {
		return null;
	}

	@Override
	public ISigningCertTrustCondition getSigningCertTrustCondition() {
		return null;
	}

	@Override
	public ITimestampTrustCondition getTimestampTrustCondition() {
		return null;
	}

	@Override
	public IAttributeTrustCondition getAttributeTrustCondition() {
		return null;
	}

	@Override
	public IAlgorithmConstraintSet getAlgorithmConstraintSet() {
		return null;
	};

}
