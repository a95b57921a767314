package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISignaturePolicyIdentifierAttribute;
import de.obvara.security.signature.policy.IPolicyReference;

/**
 * The signature policy identifier attribute.
 */
public class SignaturePolicyIdentifierAttribute implements ISignaturePolicyIdentifierAttribute {

	private final IPolicyReference policy;

	/**
	 * The reference is stored and returned as given, with no null check.
	 */
	public SignaturePolicyIdentifierAttribute(IPolicyReference policy) {
		super();
		this.policy = policy;
	}

	@Override
	public IPolicyReference getPolicy() {
		return policy;
	}

	@Override
	public String getOID() {
		return OID;
	}

}
