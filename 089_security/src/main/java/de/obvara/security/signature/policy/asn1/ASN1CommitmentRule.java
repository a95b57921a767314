/*
 * Wraps a parsed ASN.1 commitment rule as an ICommitmentRule; the wrapped rule is only held, and
 * no member reads it.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.CommitmentRule;
import de.obvara.security.signature.policy.ICommitmentRule;

public class ASN1CommitmentRule implements ICommitmentRule {

	private CommitmentRule impl;

	public ASN1CommitmentRule(CommitmentRule impl) {
		super();
		this.impl = impl;
	}

}
