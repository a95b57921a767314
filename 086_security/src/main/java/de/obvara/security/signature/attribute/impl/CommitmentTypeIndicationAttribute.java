package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ICommitmentTypeIndicationAttribute;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;

/**
 * The commitment type indication attribute.
 */
public class CommitmentTypeIndicationAttribute implements ICommitmentTypeIndicationAttribute {

	private final ICommitmentTypeIndication[] commitmentTypeIndications;

	/**
	 * The array is kept and returned as given, so callers share it; null is stored as is.
	 */
	public CommitmentTypeIndicationAttribute(ICommitmentTypeIndication[] commitmentTypeIndications) {
		super();
		this.commitmentTypeIndications = commitmentTypeIndications;
	}

	@Override
	public ICommitmentTypeIndication[] getCommitmentTypeIndications() {
		return commitmentTypeIndications;
	}

	@Override
	public String getOID() {
		return OID;
	}

}
